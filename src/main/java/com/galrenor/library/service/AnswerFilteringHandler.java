/*
 * Decides which options a question's control may offer, from answers to other questions in the
 * current form or in a parent survey's form. Callers pass either a list of configurations,
 * regrouped per target question by loading each question's full configuration list, or one
 * question id, and every group ends in the private checkAllConditionsOfSingleQuestion. There a
 * configuration's filter type and operator choose between condition-driven option lists, a
 * forwarding check that copies another question's answer into the options, and an unconditional
 * copy of that answer. Answers come from the live control when one is found through the activity,
 * otherwise from the database using SurveySession identifiers, and some routes trim a stored
 * answer when the target control is not in view.
 */
package com.galrenor.library.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.galrenor.library.customcontrols.BaseControl;
import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.daomodels.AllQuestionsTable;
import com.galrenor.library.manager.daomodels.AnswerTable;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.model.AnswerFiltering;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.SurveySession;
import com.galrenor.library.views.QuestionDisplayActivityBase;
import com.ralvanix.util.TGUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * This class will fetch the answer filtering configuration for one question. Always One Question.
 * If it is forwarding Question, then it check current field value with condition.
 * If it is dependent question, then fetch all configuration with dependent question id and iterate all.
 */
public class AnswerFilteringHandler {

    /**
     * This method groups the configurations by question and checks all conditions of each question.
     * It is used for hide show question.
     *
     * @param questionActivityBase
     * @param answerFilteringList
     */
    public static void iterateAnswerFilteringForHideShow(QuestionDisplayActivityBase questionActivityBase, List<AnswerFiltering> answerFilteringList) {
        // A null map covers both a null and an empty input list, so the early return handles both.
        Map<Integer, List<AnswerFiltering>> answerFilteringMap = convertSkipQuestionListToMap(answerFilteringList);
        if (answerFilteringMap == null) {
            return;
        }
        // A value can be null or empty when the database returned nothing for that question, which
        // the hasValue check skips.
        for (List<AnswerFiltering> conditionList : answerFilteringMap.values()) {
            if (GalreNorUtil.hasValue(conditionList)) {
                checkAllConditionsOfSingleQuestion(questionActivityBase, conditionList);
            }
        }
    }

    /**
     * It converts answer filtering dependent question configuration into set of map
     * So it can ease to seek all condition for one question.
     *
     * @param answerFilteringList
     * @return map
     */
    private static Map<Integer, List<AnswerFiltering>> convertSkipQuestionListToMap(List<AnswerFiltering> answerFilteringList) {
        // Returning null rather than an empty map is what lets the caller stop early.
        if (!GalreNorUtil.hasValue(answerFilteringList)) {
            return null;
        }
        Map<Integer, List<AnswerFiltering>> questionConditionMap = new HashMap<>();
        for (AnswerFiltering answerFiltering : answerFilteringList) {
            // Only the first configuration seen for a question id triggers a query, since the
            // loaded list already holds every condition of that question. With ids [5, 5, 7] two
            // queries run and the map gets keys 5 and 7. If a query throws, no key is stored, so a
            // later configuration with the same id queries again.
            if (questionConditionMap.get(answerFiltering.getQuestionId()) == null) {
                try {
                    questionConditionMap.put(answerFiltering.getQuestionId(), DatabaseManager.getInstance().getAnswerFilteringDataForParent(answerFiltering.getQuestionId()));
                } catch (SQLException e) {
                    GalreNorUtil.logE("", e);
                }
            }
        }
        return questionConditionMap;
    }

    /**
     * It converts answer filtering configuration into set of map
     * So it can ease to seek all condition for one question.
     *
     * @param answerFilteringList
     * @return map
     */
    private Map<Integer, List<AnswerFiltering>> convertAnswerFilteringListToMap(List<AnswerFiltering> answerFilteringList) {
        // Returns null for a null or empty list, matching the hide/show variant.
        if (!GalreNorUtil.hasValue(answerFilteringList)) {
            return null;
        }
        Map<Integer, List<AnswerFiltering>> questionConditionMap = new HashMap<>();
        for (AnswerFiltering answerFiltering : answerFilteringList) {
            // Keyed by the target question id but loaded with the dependent question id of the
            // first configuration met for that key, so later configurations with the same key and
            // another dependent id add nothing.
            if (questionConditionMap.get(answerFiltering.getQuestionId()) == null) {
                try {
                    questionConditionMap.put(answerFiltering.getQuestionId(), DatabaseManager.getInstance().getAnswerFilteringData(answerFiltering.getDependentQuestionId()));
                } catch (SQLException | StackOverflowError e) {
                    GalreNorUtil.logE("", e);
                }
            }
        }
        return questionConditionMap;
    }

    /**
     * This method will fetch the answer filtering configuration where the given question is parent
     * and check all conditions of it.
     *
     * @param questionActivityBase
     * @param questionId
     */
    public static void checkAllConditionsOfSingleQuestion(QuestionDisplayActivityBase questionActivityBase, int questionId) {
        // Stays null if the query throws; the hasValue check below then skips all work.
        List<AnswerFiltering> answerFilteringList = null;
        try {
            answerFilteringList = DatabaseManager.getInstance().checkIfAnswerFilterConfigExistForParentQuestion(questionId);
        } catch (SQLException e) {
            GalreNorUtil.logE("", e);
        }
        if (GalreNorUtil.hasValue(answerFilteringList)) {
            // The argument is a List, so this resolves to the private overload that runs each
            // configuration.
            checkAllConditionsOfSingleQuestion(questionActivityBase, answerFilteringList);
        }
    }

    /**
     * Runs every configuration of one target question in turn. Filter type 0 applies the option
     * list chosen by the conditions, a configuration with an operator first runs the forwarding
     * check, and anything else copies the forwarding question's answer into the options with no
     * check. The type-0 list is computed over the whole list rather than from the configuration at
     * index i.
     */
    private static void checkAllConditionsOfSingleQuestion(QuestionDisplayActivityBase questionActivityBase, List<AnswerFiltering> answerFilteringList) {
        //check condition for this question
        for (int i = 0; i < answerFilteringList.size(); i++) {
            // A fresh list for each configuration. setAnswerFilteringIntoDependentControl falls
            // back to it when the source answer is empty.
            ArrayList<String> answerForForwarding = new ArrayList<>();
            AnswerFiltering answerFilter = answerFilteringList.get(i);
            Integer questionid = answerFilter.getQuestionId();
            // Controls are tagged with their question id, so this returns null when the target
            // question's control is not in the base view.
            BaseControl control = (BaseControl) questionActivityBase.getBaseView().findViewWithTag(questionid);
            boolean forwardingResult;
            // Type 0: the options come from whichever conditions hold, not from another question's
            // answer.
            if (answerFilter.getFilterType().intValue() == 0) {
                List<String> filteredAnswers = fetchFilteredOptionsForQuestion(questionActivityBase, answerFilteringList);
                GalreNorUtil.logD(" if AnswerFilteringHandler checkAllConditionsOfSingleQuestion: " + new Gson().toJson(filteredAnswers));
                if (GalreNorUtil.hasValue(control)) {
                    GalreNorUtil.logD("else AnswerFilteringHandler checkAllConditionsOfSingleQuestion: control found ");
                    control.setFilteredOptions(filteredAnswers, true, false, 0, false, 0);
                } else {
                    GalreNorUtil.logD("if else AnswerFilteringHandler checkAllConditionsOfSingleQuestion: " + questionid);
                    // With no control in view, the saved answer is trimmed in the database
                    // instead, and only when some options are allowed. An empty result leaves the
                    // stored answer untouched.
                    if (GalreNorUtil.hasValue(filteredAnswers))
                        clearUnAvailableOptionFromDatabase(questionid, filteredAnswers);
                }
            } else if(GalreNorUtil.hasValue(answerFilter.getOperator())){
                //forwarding condition
                forwardingResult = fetchFilteredOptionsForQuestionForwarding(questionActivityBase, answerFilteringList);
                GalreNorUtil.logD("else AnswerFilteringHandler checkAllConditionsOfSingleQuestion: " + new Gson().toJson(answerForForwarding));
                // The forwarding question's answer is copied only when a condition held and the
                // control is in view. Otherwise a visible control receives answerForForwarding,
                // which is still empty here, and with no control nothing is cleared because that
                // list is empty.
                if (GalreNorUtil.hasValue(control) && forwardingResult) {
                    try {
                        QuestionTable dependentQuestion;
                        // A parent-survey configuration reads the source question from the parent
                        // section's form by variable name rather than by forwarding question id.
                        if (answerFilteringList.get(i).isParentSurvey()) {
                            AllQuestionsTable parentSurveyQuestion = fetchDependentQuestionObjectAndAnswerForwarding(answerFilter);
                            if (parentSurveyQuestion != null && control != null) {
                                String answerString = parentSurveyQuestion.getAnswer();
                                setAnswerFilteringIntoDependentControl(parentSurveyQuestion.getFilteredOptionsList(parentSurveyQuestion.getQuestionId()), answerString, control, answerFilter, answerFilteringList, answerForForwarding);
                            }
                        } else {
                            dependentQuestion = fetchDependentQuestionObjectAndAnswerForwarding(questionActivityBase, answerFilteringList.get(i));
                            if (dependentQuestion != null && control != null) {
                                String answerString = dependentQuestion.getAnswer();
                                setAnswerFilteringIntoDependentControl(dependentQuestion.getFilteredOptionsList(dependentQuestion.getQuestionId()), answerString, control, answerFilter, answerFilteringList, answerForForwarding);
                            }
                        }
                    } catch (SQLException e) {
                        // A failed lookup skips only this configuration; the loop goes on with the
                        // next one.
                        GalreNorUtil.logE("", e);
                    }
                } else if (GalreNorUtil.hasValue(control)) {
                    GalreNorUtil.logD("if AnswerFilteringHandler checkAllConditionsOfSingleQuestion: " + questionid);
                    control.setFilteredOptions(answerForForwarding, true, false, 0, false, 0);
                } else if (GalreNorUtil.hasValue(answerForForwarding)) {
                    clearUnAvailableOptionFromDatabase(questionid, answerForForwarding);
                }
            } else {

                // No filter type 0 and no operator: the forwarding question's answer becomes the
                // control's options with no condition checked.
                QuestionTable dependentQuestion;
                try {
                    if (answerFilteringList.get(i).isParentSurvey()) {
                        AllQuestionsTable parentSurveyQuestion = fetchDependentQuestionObjectAndAnswerForwarding(answerFilteringList.get(i));
                        if (parentSurveyQuestion != null && control != null) {
                            String answerString = parentSurveyQuestion.getAnswer();
                            setAnswerFilteringIntoDependentControl(parentSurveyQuestion.getFilteredOptionsList(parentSurveyQuestion.getQuestionId()), answerString, control, answerFilter, answerFilteringList, answerForForwarding);
                        }
                    } else {
                        dependentQuestion = fetchDependentQuestionObjectAndAnswerForwarding(questionActivityBase, answerFilteringList.get(i));
                        if (dependentQuestion != null && control != null) {
                            String answerString = dependentQuestion.getAnswer();
                            setAnswerFilteringIntoDependentControl(dependentQuestion.getFilteredOptionsList(dependentQuestion.getQuestionId()), answerString, control, answerFilter, answerFilteringList, answerForForwarding);
                        }
                    }
                } catch (SQLException e) {
                    // As in the forwarding branch, a database error is logged and only this
                    // configuration is skipped.
                    GalreNorUtil.logE("", e);
                }

            }
        }
    }

    /**
     * Based on forwarding result or dependent resut set set filtered options into control
     *
     * @param allFilteredOptionList
     * @param answerString
     * @param control
     * @param answerFiltering
     * @param answerFilteringList
     * @param answerForForwarding
     */
    private static void setAnswerFilteringIntoDependentControl(List<String> allFilteredOptionList, String answerString, BaseControl control, AnswerFiltering answerFiltering, List<AnswerFiltering> answerFilteringList, List<String> answerForForwarding) {
        // Null is treated as empty, so the hasValue check below handles both alike.
        if (answerString == null){
            answerString = "";
        }
        // With an empty answer the caller's own list is used and receives the always-display
        // options below.
        List<String> selectedOptionList = answerForForwarding;
        boolean isOtherExist = false;
        int otherIndex = 0;
        int breakPoint = 0;
        if (TGUtil.hasValue(answerString)) {
            // Both separators are normalised before splitting, so "A|@#B|@*C" yields ["A", "B",
            // "C"].
            if (answerString.contains("|@#")) {
                answerString = answerString.replace("|@#", "|@*");
            }
            // Pattern.quote is needed because "|" and "*" are regex metacharacters. The result is
            // copied into an ArrayList because Arrays.asList is fixed-size and the code below
            // calls set and add.
            selectedOptionList = new ArrayList<>(Arrays.asList(answerString.split(Pattern.quote("|@*"))));
            // Type 2 shows every option except those already chosen. With all options ["A", "B",
            // "C", "D"] and answer "A|@*C<OTH>x", removing "A", then "C" and "C<OTH>x", leaves
            // ["B", "D"] and a break point of 2.
            if (answerFiltering.getFilterType().intValue() == 2) { // remove selected forwarding
                List<String> remainingAvailableOptionList = new ArrayList<>(allFilteredOptionList);
                for (String selectedOption : selectedOptionList) {
                    if (selectedOption.contains("<OTH>")) {
                        String before = selectedOption.split("<OTH>")[0];
                        // List.remove(Object) drops only the first equal entry, so an option
                        // listed twice in the full list keeps one copy.
                        remainingAvailableOptionList.remove(before);
                    }
                    remainingAvailableOptionList.remove(selectedOption);
                }
                // The break point counts the options placed before the always-display ones that
                // are appended below. When nothing remains, it falls back to the size of the
                // always-display list.
                breakPoint = remainingAvailableOptionList.size();
                if (breakPoint == 0) {
                    breakPoint = answerFilteringList.get(0).getAlwaysDisplayList().size();
                }
                selectedOptionList = remainingAvailableOptionList;
            } else {
                // For other filter types every selected entry counts toward the break point.
                // "A|@*B" gives 2.
                breakPoint = selectedOptionList.size();
            }
            for (int i = 0; i < selectedOptionList.size(); i++) {
                // An "<OTH>" entry is shown by its text after the marker, or by its option text when
                // the marker ends it. With ["A", "B<OTH>x"], the list becomes ["A", "x"],
                // isOtherExist is true and otherIndex is 1. When there are several such entries,
                // otherIndex keeps the last one.
                if (selectedOptionList.get(i).contains("<OTH>")) {
                    String[] otherParts = selectedOptionList.get(i).split("<OTH>");
                    selectedOptionList.set(i, otherParts.length > 1 ? otherParts[1] : otherParts[0]);
                    isOtherExist = true;
                    otherIndex = i;
                }
            }
        }

        // add always display option in dependent option(forwarding option already added)
        for (String alwaysDisplayOption : answerFilteringList.get(0).getAlwaysDisplayList()) {
            if (!selectedOptionList.contains(alwaysDisplayOption)) {
                selectedOptionList.add(alwaysDisplayOption);
            }
        }
        // The third argument is true here, unlike the type-0 and empty-forwarding calls, and it
        // carries the break point and the other-entry position worked out above.
        control.setFilteredOptions(selectedOptionList, true, true, breakPoint, isOtherExist, otherIndex);
    }

    /**
     * clear options from database which are not present in supplied filtered options.
     *
     * @param questionId
     * @param filteredOption
     */
    private static void clearUnAvailableOptionFromDatabase(Integer questionId, List<String> filteredOption) {
        try {
            // The saved answer is looked up with the session's current survey, form UUID, form
            // number and form id, so it belongs to the form now shown.
            AnswerTable answerTable = DatabaseManager.getInstance().getAnswerForQuestionId(questionId, SurveySession.instance().getSurveyUUID(), SurveySession.instance().getFormUUID(), SurveySession.instance().getFormNo(), SurveySession.instance().getFormId());
            if (GalreNorUtil.hasValue(answerTable)) {
                String answerString = answerTable.getAnswer();
                if (answerString != null) {
                    if (answerString.contains("|@#")) {
                        answerString = answerString.replace("|@#", "|@*");
                    }
                }
                // Split the same way as in setAnswerFilteringIntoDependentControl, after "|@#" is
                // normalised to "|@*".
                List<String> answerList = Arrays.asList(answerString.split(Pattern.quote("|@*")));
                GalreNorUtil.logD("AnswerFilteringHandler clearUnAvailableOptionFromDatabase: answerString " + answerString);
                List<String> filteredAnswer = new ArrayList<>();
                for (String saveAnswer : answerList) {
                    GalreNorUtil.logD("AnswerFilteringHandler clearUnAvailableOptionFromDatabase: " + saveAnswer);
                    // Plain entries are kept on an exact match. Entries with the other marker are
                    // kept when the option text before the marker is allowed, and they keep their
                    // typed text. Saved "A|@*B<OTH>note|@*C" with allowed ["A", "B"] keeps "A" and
                    // "B<OTH>note".
                    if (!saveAnswer.contains("<OTH>")) {
                        if (filteredOption.contains(saveAnswer)) {
                            filteredAnswer.add(saveAnswer);
                        }
                    } else if (saveAnswer.contains("<OTH>")) { //already selected option
                        String beforeOther = saveAnswer.split("<OTH>")[0];
                        if (filteredOption.contains(beforeOther)) {
                            filteredAnswer.add(saveAnswer);
                        }

                    }
                }
                // Rejoined with "|@*" even if the stored answer used "|@#". When nothing survives,
                // the empty join is still passed on to be saved.
                String joinedSavedAnswers = TextUtils.join("|@*", filteredAnswer);
                GalreNorUtil.logD("AnswerFilteringHandler clearUnAvailableOptionFromDatabase: filteredAnswers " + joinedSavedAnswers);
                // The write identifies the survey through getSurveyAnswerMaster, while the read
                // used the separate survey and form UUIDs.
                DatabaseManager.getInstance().insertAnswerIntoDatabase(questionId, joinedSavedAnswers, null, SurveySession.instance().getSurveyAnswerMaster(), SurveySession.instance().getFormNo(), SurveySession.instance().getFormId());
            }
        } catch (Exception e) {
            // Any failure in the read, split or write is logged with its stack trace at debug
            // level and nothing further happens.
            GalreNorUtil.logD("AnswerFilteringHandler " + Arrays.toString(e.getStackTrace()));
        }
    }


    /**
     * Iterate all configuration and find exact option list for one based on check condition
     *
     * @param questionActivityBase
     * @param answerFilteringList
     */
    private static List<String> fetchFilteredOptionsForQuestion(QuestionDisplayActivityBase questionActivityBase, List<AnswerFiltering> answerFilteringList) {
        // Two kinds of configuration are handled. A plain one returns its option list at once when
        // its condition holds, so list order decides the winner and options already gathered from
        // AND blocks are dropped. AND-block configurations instead add to a de-duplicated union
        // that is returned after the loop.
        GalreNorUtil.logE("fetchFilteredOptionsForQuestion start");
        List<String> filteredDataList = new ArrayList<>();
        boolean conditionSatisfied = false;
        for (AnswerFiltering answerFiltering : answerFilteringList) {
            // A config with an AND condition block counts only when every config of each sub-block
            // holds. The loop breaks on the first false, so conditionSatisfied ends true only if all were
            // satisfied.
            if (GalreNorUtil.hasValue(answerFiltering.getAndConditionBlock())) {
                try {
                    // Loads the configurations sharing this question's AND condition block. For
                    // each, a further list is loaded by its question id, and-block and
                    // and-condition-block values, and every condition in that list must hold.
                    List<AnswerFiltering> andDependantFilterings = DatabaseManager.getInstance().getOtherFilteringForAndBlock(answerFiltering.getQuestionId(), answerFiltering.getAndConditionBlock());
                    for (AnswerFiltering andFiltering : andDependantFilterings) {
                        List<AnswerFiltering> orDependantFilterings = DatabaseManager.getInstance().getOtherFilteringForBlock(andFiltering.getQuestionId(), andFiltering.getAndBlock(), andFiltering.getAndConditionBlock());
                        for (AnswerFiltering dependantFiltering : orDependantFilterings) {
                            conditionSatisfied = checkIfThisSpecificConditionIsSatisfied(questionActivityBase, dependantFiltering);
                            if (!conditionSatisfied) {
                                break;
                            }
                        }
                        // The size check is needed because an empty sub-block leaves conditionSatisfied
                        // at its value from an earlier config. Each satisfied block adds the first
                        // AND-block config's options that are not in the list yet.
                        if (conditionSatisfied && orDependantFilterings.size() > 0) {
                            GalreNorUtil.logD("AnswerFilteringHandler fetchFilteredOptionsForQuestion: " + new Gson().toJson(orDependantFilterings.get(0).getFilteredAnswersList()));
                            // The options added always come from the first configuration of the
                            // AND group, whatever sub-block was satisfied, so the contains check
                            // stops repeats. Two satisfied sub-blocks with options ["A", "B"]
                            // still give ["A", "B"].
                            for (String option : andDependantFilterings.get(0).getFilteredAnswersList()) {
                                if (!filteredDataList.contains(option)) filteredDataList.add(option);
                            }
                        }
                    }

                } catch (SQLException e) {
                    GalreNorUtil.logE("", e);
                }
            } else {
                try {
                    // A database error here is logged and the next configuration is tried; a false
                    // result also moves on.
                    conditionSatisfied = checkIfThisSpecificConditionIsSatisfied(questionActivityBase, answerFiltering);
                    if (conditionSatisfied) {
                        GalreNorUtil.logD("AnswerFilteringHandler fetchFilteredOptionsForQuestion: " + new Gson().toJson(answerFiltering.getFilteredAnswersList()));
                        return answerFiltering.getFilteredAnswersList();
                    }
                } catch (SQLException e) {
                    GalreNorUtil.logE("", e);
                }
            }

        }
        GalreNorUtil.logE("fetchFilteredOptionsForQuestion end");
        return filteredDataList;
    }

    /**
     * Iterate all configuration and check whether any condition is satisfied
     *
     * @param questionActivityBase
     * @param answerFilteringList
     */
    private static boolean fetchFilteredOptionsForQuestionForwarding(QuestionDisplayActivityBase questionActivityBase, List<AnswerFiltering> answerFilteringList) {
        // Walks the configurations the same way as fetchFilteredOptionsForQuestion but returns
        // only whether a condition held. A plain configuration returns true as soon as its
        // condition is satisfied.
        List<String> filteredDataList = new ArrayList<>();
        boolean conditionSatisfied = false;
        for (AnswerFiltering answerFiltering : answerFilteringList) {
            if (GalreNorUtil.hasValue(answerFiltering.getAndConditionBlock())) {
                //and condition available
                try {
                    List<AnswerFiltering> andDependantFilterings =
                            DatabaseManager.getInstance().getOtherFilteringForAndBlock(answerFiltering.getQuestionId(),
                                    answerFiltering.getAndConditionBlock());
                    for (AnswerFiltering andFiltering : andDependantFilterings) {
                        List<AnswerFiltering> orDependantFilterings = DatabaseManager.getInstance().getOtherFilteringForBlock(andFiltering.getQuestionId(), andFiltering.getAndBlock(), andFiltering.getAndConditionBlock());
                        for (AnswerFiltering dependantFiltering : orDependantFilterings) {
                            conditionSatisfied = checkIfThisSpecificConditionIsSatisfied(questionActivityBase, dependantFiltering);
                            if (!conditionSatisfied) {
                                break;
                            }
                        }
                        if (conditionSatisfied && orDependantFilterings.size() > 0) {
                            GalreNorUtil.logD("AnswerFilteringHandler fetchFilteredOptionsForQuestion: " + new Gson().toJson(orDependantFilterings.get(0).getFilteredAnswersList()));
                            filteredDataList.addAll(andDependantFilterings.get(0).getFilteredAnswersList());
                        }
                    }

                } catch (SQLException e) {
                    GalreNorUtil.logE("", e);
                }
            } else {
                try {
                    conditionSatisfied = checkIfThisSpecificConditionIsSatisfied(questionActivityBase, answerFiltering);
                    if (conditionSatisfied) {
                        GalreNorUtil.logD("AnswerFilteringHandler fetchFilteredOptionsForQuestion: " + new Gson().toJson(answerFiltering.getFilteredAnswersList()));
                        return conditionSatisfied;
                    }
                } catch (SQLException e) {
                    GalreNorUtil.logE("", e);
                }
            }

        }
        // With no early return, the result is whatever the last evaluated check left. A later
        // failing configuration can therefore turn an earlier satisfied AND block back to false,
        // and an empty sub-block leaves the previous value in place.
        return conditionSatisfied;

    }

    /**
     * just check each configuration
     *
     * @param questionActivityBase
     * @param answerFiltering
     * @throws SQLException
     */
    private static boolean checkIfThisSpecificConditionIsSatisfied(QuestionDisplayActivityBase questionActivityBase, AnswerFiltering answerFiltering) throws SQLException {
        // Reads the dependent question's answer and compares it with the configured answer through
        // the activity's operator check. Answer type code 17 goes to checkAnswerForDateControl,
        // any other code to checkAnswer. A missing question counts as not satisfied.
        boolean result;
        if (answerFiltering.isParentSurvey()) {
            AllQuestionsTable dependentQuestion = fetchDependentQuestionObjectAndAnswer(answerFiltering);
            if (dependentQuestion != null) {
                if (dependentQuestion.getAnswerTypeCodeId().intValue() == 17) {
                    result = questionActivityBase.checkAnswerForDateControl(dependentQuestion.getAnswer(), answerFiltering.getOperator(), answerFiltering.getAnswer());
                } else {
                    result = questionActivityBase.checkAnswer(dependentQuestion.getAnswer(), answerFiltering.getOperator(), answerFiltering.getAnswer());
                }
                if (result) {
                    return true;
                }
            }
        } else {
            QuestionTable dependentQuestion = fetchDependentQuestionObjectAndAnswer(questionActivityBase, answerFiltering);
            if (dependentQuestion != null) {
                if (dependentQuestion.getAnswerTypeCodeId().intValue() == 17) {
                    result = questionActivityBase.checkAnswerForDateControl(dependentQuestion.getAnswer(), answerFiltering.getOperator(), answerFiltering.getAnswer());
                } else {
                    result = questionActivityBase.checkAnswer(dependentQuestion.getAnswer(), answerFiltering.getOperator(), answerFiltering.getAnswer());
                }
                if (result) {
                    return true;
                }
            }
        }
        return false;
    }

    private static QuestionTable fetchDependentQuestionObjectAndAnswer(QuestionDisplayActivityBase questionActivityBase, AnswerFiltering answerFiltering) throws SQLException {
        // The live control is preferred, so an answer still being edited on screen is used before
        // anything saved.
        BaseControl control = questionActivityBase.getControl(answerFiltering.getDependentQuestionId());
        QuestionTable dependentQuestion;
        if (control != null) {
            dependentQuestion = control.getQuestion();
            if(dependentQuestion != null){
                // The control's current answer is written onto the question object that the
                // control returns.
                dependentQuestion.setAnswer(control.getAnswer());
            }
        } else {
            // Without a control, the question and its saved answer are read for the current form.
            // When no answer row exists, the question keeps the answer it was loaded with.
            dependentQuestion = DatabaseManager.getInstance().getQuestions(SurveySession.instance().getFormId(), answerFiltering.getDependentQuestionId());
            AnswerTable answerTable = DatabaseManager.getInstance().getAnswerForQuestionId(answerFiltering.getDependentQuestionId(),
                    SurveySession.instance().getSurveyUUID(), SurveySession.instance().getFormUUID(), SurveySession.instance().getFormNo(), SurveySession.instance().getFormId());
            if (answerTable != null && dependentQuestion != null) {
                dependentQuestion.setAnswer(answerTable.getAnswer());
            }
        }
        return dependentQuestion;
    }

    private static AllQuestionsTable fetchDependentQuestionObjectAndAnswer(AnswerFiltering answerFiltering) throws SQLException {
        // Looks the question up by the parent-survey variable name in the parent section's form.
        // SurveySession must have the parent section, parent answer master, parent form UUID and
        // parent form number set, because they are dereferenced directly.
        AllQuestionsTable dependentQuestion = DatabaseManager.getInstance().getQuestions(SurveySession.instance().getParentSectionsTable().getFormId(),
                answerFiltering.getParentSurveyVariableName());
        if (dependentQuestion != null) {
            AnswerTable answerTable = DatabaseManager.getInstance().getAnswerForQuestionId(dependentQuestion.getQuestionId(),
                    SurveySession.instance().getParentSurveyAnswerMaster().getSurveyUUID(),
                    SurveySession.instance().getParentFormUUID(),
                    SurveySession.instance().getParentFormNo(),
                    SurveySession.instance().getParentSectionsTable().getFormId());
            // Without a saved parent answer, the question keeps the answer it was loaded with.
            if (answerTable != null) {
                dependentQuestion.setAnswer(answerTable.getAnswer());
            }
        }
        return dependentQuestion;
    }

    private static QuestionTable fetchDependentQuestionObjectAndAnswerForwarding(QuestionDisplayActivityBase questionActivityBase, AnswerFiltering answerFiltering) throws SQLException {
        // Same lookup as the dependent variant, but driven by the forwarding question id, so
        // forwarding reads a different question from the one the conditions check.
        BaseControl control = questionActivityBase.getControl(answerFiltering.getForwardingQuestionId());
        QuestionTable forwardingQuestion;
        if (control != null) {
            forwardingQuestion = control.getQuestion();
            if(forwardingQuestion != null){
                forwardingQuestion.setAnswer(control.getAnswer());
            }
        } else {
            // Without a control, the question and its saved answer come from the current form's
            // records in the database.
            forwardingQuestion = DatabaseManager.getInstance().getQuestions(SurveySession.instance().getFormId(), answerFiltering.getForwardingQuestionId());
            AnswerTable answerTable = DatabaseManager.getInstance().getAnswerForQuestionId(answerFiltering.getForwardingQuestionId(),
                    SurveySession.instance().getSurveyUUID(), SurveySession.instance().getFormUUID(), SurveySession.instance().getFormNo(), SurveySession.instance().getFormId());
            if (answerTable != null && forwardingQuestion != null) {
                forwardingQuestion.setAnswer(answerTable.getAnswer());
            }
        }
        return forwardingQuestion;
    }

    private static AllQuestionsTable fetchDependentQuestionObjectAndAnswerForwarding(AnswerFiltering answerFiltering) throws SQLException {
        // Uses getParentSurveyVariableName just as the dependent parent variant does, so for
        // parent-survey configurations both variants resolve the same question.
        AllQuestionsTable forwardingQuestion = DatabaseManager.getInstance().getQuestions(SurveySession.instance().getParentSectionsTable().getFormId(),
                answerFiltering.getParentSurveyVariableName());
        if (forwardingQuestion != null) {
            AnswerTable answerTable = DatabaseManager.getInstance().getAnswerForQuestionId(forwardingQuestion.getQuestionId(),
                    SurveySession.instance().getParentSurveyAnswerMaster().getSurveyUUID(),
                    SurveySession.instance().getParentFormUUID(),
                    SurveySession.instance().getParentFormNo(),
                    SurveySession.instance().getParentSectionsTable().getFormId());
            // Without a saved parent answer, the question is returned with the answer it was
            // loaded with.
            if (answerTable != null) {
                forwardingQuestion.setAnswer(answerTable.getAnswer());
            }
        }
        return forwardingQuestion;
    }
}
