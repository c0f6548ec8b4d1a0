/*
 * Builds a scrollable grid inside the given layout, with option labels in a header row across the
 * top, question texts in a column on the left and one control per question and option cell in the
 * body. The constructor picks options and question texts from the questions, then fixes a width
 * ratio, so every width is a whole number of equal units. initView then measures the screen,
 * builds three scroll views and their tables, and fills them in setValues. The scroll callbacks
 * keep the header in step with the body horizontally, and the left column in step with it
 * vertically. Each created control is collected and exposed through getControls.
 */
package com.galrenor.library.customcontrols;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galrenor.library.R;
import com.galrenor.library.manager.ThemeManager;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.ThemeTwo;
import com.galrenor.library.model.Template;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.HorizontalScroll;
import com.galrenor.library.utils.VerticalScroll;
import com.galrenor.library.utils.ZoomedTextView;
import com.galrenor.library.views.BaseActivity;
import com.ralvanix.util.TGUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The Class to generate the Grid view with the options on top,
 * Questions on the left.
 */
public class GridBase implements HorizontalScroll.ScrollViewListener,
        VerticalScroll.ScrollViewListener {

    /**
     * Side padding in dp, turned into pixels with the screen density in getScreenDimension.
     */
    private static final float PADDING = 5 * 10; //50
    /**
     * The screen height is divided by this to get the minimum height of a row.
     */
    private static final int HEIGHT_RATIO = 7;
    /**
     * Static, so every construction overwrites the size measured by the previous instance.
     */
    private static int SCREEN_HEIGHT;
    private static int SCREEN_WIDTH;
    /**
     * Minimum height of a row. With a usable height of 1820 px it is 1820 / 7 = 260 px.
     */
    private static int CONSTRAINT_MIN_HEIGHT;
    private final int OPTION_WEIGHT = 2;//Weight given to each option for eg: Excellent, Good etc.
    private final BaseActivity activity;
    /**
     * Filled in setValues in row order and returned live by getControls.
     */
    private final List<BaseControl> baseControlList;
    private final RelativeLayout relativeLayoutMain;
    private final TextView txtQuestion;
    private final int templateType;
    /**
     * Number of equal width units across the visible grid: two per visible option plus QSTN_WEIGHT
     * for the question column.
     */
    private final int WIDTH_RATIO;
    private final List<QuestionTable> questions;
    /**
     * Units given to the question column. It is changed only in the constructor, before
     * WIDTH_RATIO is fixed.
     */
    private int QSTN_WEIGHT = 2;
    private int MAX_OPTIONS = 5; //maximum options that will fit on screen
    /**
     * Both counters only grow. qstnsCount also gives the insert position of the next question row.
     */
    private int optionsCount = 0;
    private int qstnsCount = 0;
    //UI elements
    TableLayout tableLayoutActualControls;
    //Operations - Scrolling and data manipulation
    private HorizontalScroll xScrollColumnsOnTop;
    private HorizontalScroll xScrollActualControls;
    private VerticalScroll yScrollRowsOnLeft;
    private VerticalScroll yScrollActualControls;
    private TableLayout tableLayoutForColumnsOnTop;
    private TableRow tableRowForColumnsOntop;
    private TableLayout tableLayoutRowsOnLeft;
    private List<String> options;
    private List<String> questionTextList;

    public GridBase(BaseActivity activity,
                    RelativeLayout layout,
                    List<QuestionTable> questions,
                    Template template) {
        // templateType is stored before isDDOrInputOrNumber is called just below, because that
        // check reads it.
        this.activity = activity;
        templateType = template.getType();
        final int mainLayout = R.layout.group_radio_grid_base2;
        final View parentView = LayoutInflater.from(activity).inflate(mainLayout, null);
        relativeLayoutMain = parentView.findViewById(R.id.relLayoutMain);
        txtQuestion = parentView.findViewById(R.id.txtQuestion);
        // The inflated grid is attached to the caller's layout at once, and the scroll views are
        // added into it afterwards.
        layout.addView(parentView);
        this.questions = questions;
        if (TGUtil.hasValue(questions)) {
            // For these template types the first question carries all option and question texts in
            // one string. For the other types its option list is used directly and
            // questionTextList stays unset, since only the first kind reads it.
            if (isDDOrInputOrNumber()) {
                splitOptionsAndQuestions(questions.get(0).getOptions());
                MAX_OPTIONS = 2; //for ddi and numbers its 2
            } else {
                options = questions.get(0).getOptions();
            }

        } else {
            options = new ArrayList<>();
            questionTextList = new ArrayList<>();
        }

        // Only the first question is checked. When its answer type code is 23 and its template
        // type is 3, up to 11 options fit and the question column gets 6 units.
        if (TGUtil.hasValue(questions)
                && questions.get(0).getAnswerTypeCodeId() == 23
                && questions.get(0).getTemplateType() == 3) {
            MAX_OPTIONS = 11;
            QSTN_WEIGHT = 6;
        }

        // Fewer options than fit means each visible option still gets 2 units. Example: 3 options
        // with QSTN_WEIGHT 2 gives 2*3+2 = 8 units, while 7 options with a limit of 5 gives 2*5+2
        // = 12, so the extra options scroll horizontally.
        if (options.size() < MAX_OPTIONS) {
            WIDTH_RATIO = OPTION_WEIGHT * options.size() + QSTN_WEIGHT;
        } else {
            WIDTH_RATIO = OPTION_WEIGHT * MAX_OPTIONS + QSTN_WEIGHT;
        }


        baseControlList = new ArrayList<>();
        // Must run after WIDTH_RATIO and baseControlList are assigned, because layout sizing and
        // setValues read them.
        initView(template);
    }

    /**
     * Whether the template is a grid of dropdowns, text inputs or numbers.
     */
    private boolean isDDOrInputOrNumber() {
        // Type codes for which option and question texts come from one combined string, and the
        // body holds one separate question per cell.
        return templateType == 7
                || templateType == 16
                || templateType == 17
                || templateType == 18
                || templateType == 19
                || templateType == 20;
    }

    /**
     * The options and questions are in single text string separated by the ^@^
     * They are further splitted by |@* so as to get the individual options
     *
     * @param questionTextWithOptions String with all the options and questions
     */
    private void splitOptionsAndQuestions(List<String> questionTextWithOptions) {
        if (TGUtil.hasValue(questionTextWithOptions)) {
            // The text before "^@^" holds the questions and the text after it holds the options.
            // Anything after a second "^@^" is ignored.
            final String[] optionQstnAr = questionTextWithOptions.get(0).split("\\^@\\^");
            if (optionQstnAr.length >= 2) {
                final String questionsString = optionQstnAr[0];
                final String optionString = optionQstnAr[1];
                // Pattern.quote is needed because "|" and "*" are regex metacharacters. The lists
                // from Arrays.asList are fixed size.
                options = Arrays.asList(optionString.split(Pattern.quote("|@*")));
                questionTextList = Arrays.asList(questionsString.split(Pattern.quote("|@*")));
            } else {
                options = new ArrayList<>();
                questionTextList = new ArrayList<>();
            }
        } else {
            options = new ArrayList<>();
            questionTextList = new ArrayList<>();
        }
    }

    /**
     * The steps depend on each other in this order: screen size first, then the scroll views and
     * tables that nest into one another, and only then the listeners, the header row and the
     * content.
     */
    private void initView(Template template) {
        getScreenDimension();
        initializeRelativeLayout();
        initializeScrollers();
        initializeTableLayout();
        //setting the scroll listeners
        xScrollColumnsOnTop.setScrollViewListener(this);
        xScrollActualControls.setScrollViewListener(this);
        yScrollRowsOnLeft.setScrollViewListener(this);
        yScrollActualControls.setScrollViewListener(this);
        initializeRowForTableB();
        setValues(template);
    }

    private void setValues(Template template) {
        GalreNorUtil.logD("GridBase setValues: start");
        // Integer division truncates before the multiply. For a width of 1000 and 8 units, 1000/8
        // = 125, so each cell is 250 px and any remainder of the width is left unused.
        final int cellWidth = SCREEN_WIDTH / WIDTH_RATIO * OPTION_WEIGHT;
        int cellHeight;
        TableRow rowForTableD;

        switch (template.getType()) {
            case 3:
            case 4:
                //one row of radio buttons per question
                for (int i = 0; i < questions.size(); i++) {
                    final QuestionTable question = questions.get(i);
                    final String questionText = question.getQuestionText();
                    // The question row is added first and its measured height is reused, so the
                    // body row matches the height of its label.
                    cellHeight = addQuestionText(questionText);
                    rowForTableD = initializeRowForTableD(i, cellWidth, cellHeight);
                    final RadioGridRow radioGridRow
                            = new RadioGridRow(question, activity, rowForTableD, cellWidth, cellHeight);
                    baseControlList.add(radioGridRow);
                }
                break;

            case 5:
            case 6:
                //one row of checkboxes per question
                for (int i = 0; i < questions.size(); i++) {
                    final QuestionTable question = questions.get(i);
                    final String questionText = question.getQuestionText();
                    cellHeight = addQuestionText(questionText);
                    rowForTableD = initializeRowForTableD(i, cellWidth, cellHeight);
                    final CheckboxGridRow checkboxGridRow
                            = new CheckboxGridRow(question, activity, rowForTableD, cellWidth, cellHeight);
                    baseControlList.add(checkboxGridRow);
                }
                break;

            case 7:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20: {
                // Rows follow questionTextList, not questions. Each row takes options.size()
                // consecutive questions.
                for (int i = 0; i < questionTextList.size(); i++) {
                    GalreNorUtil.logD("GridBase setValues: i = " + i);
                    final String questionText = questionTextList.get(i);
                    cellHeight = addQuestionText(questionText);
                    rowForTableD = initializeRowForTableD(i, cellWidth, cellHeight);
                    for (int j = 0; j < options.size(); j++) {
                        TableRow.LayoutParams indLayoutParam
                                = new TableRow.LayoutParams(cellWidth, cellHeight);
                        //each question row holds one control per option
                        int actualPos = i * options.size() + j;
                        // Cells beyond the end of the question list are skipped, so a short final
                        // row stays partly empty.
                        if (actualPos < questions.size()) {
                            boolean lastRow = false;
                            // True only for the cell holding the very last question. With 2 rows,
                            // 3 options and 6 questions, that is i=1, j=2, actualPos 5.
                            if ((j + 1) == options.size() && (actualPos + 1) == questions.size()) {
                                lastRow = true;
                            }
                            final BaseControl baseControl;
                            if (templateType == 7) {
                                baseControl = new NumberPoint2(questions.get(actualPos), activity, cellWidth, cellHeight);
                            } else if (templateType == 16) {
                                baseControl = new DropDown2(questions.get(actualPos), activity, true);
                            } else if (templateType == 17) {
                                baseControl = new DropDownWithText2(questions.get(actualPos), activity, true);
                            } else {
                                if (templateType == 20) {
                                    baseControl = new DecimalTextbox2(questions.get(actualPos), activity, true, lastRow);
                                } else if (templateType == 19) {
                                    baseControl = new NumericTextbox2(questions.get(actualPos), activity, true, lastRow);
                                } else {
                                    baseControl = new SingleLineTextbox2(questions.get(actualPos), activity, true, lastRow);
                                }
                            }
                            baseControlList.add(baseControl);
                            baseControl.setLayoutParams(indLayoutParam);
                            baseControl.setMinimumHeight(CONSTRAINT_MIN_HEIGHT);
                            rowForTableD.setMinimumHeight(CONSTRAINT_MIN_HEIGHT);
                            rowForTableD.addView(baseControl);
                        }
                    }
                }
                break;
            }
        }
        GalreNorUtil.logD("GridBase setValues: adding options Text");
        // Headers come after the body rows, so optionsCount counts every option, including ones
        // whose cells were skipped.
        for (int i = 0; i < options.size(); i++) {
            addOptionText(options.get(i), i);
        }

        GalreNorUtil.logD("GridBase setValues: setting Question Text");
        //setting the question text
        if (txtQuestion != null) {
            txtQuestion.setText(template.getFormattedTitle());
            final ThemeTwo theme2 = ThemeManager.getInstance().getTheme2();
            if (theme2 != null) {
                txtQuestion.setTextColor(GalreNorUtil.getColorFromString(theme2.getQuestionTextColor()));
            }
        }
        GalreNorUtil.logD("GridBase setValues: end");
    }

    /**
     * Pads the main layout and computes the usable screen size for the grid.
     */
    private void getScreenDimension() {
        Display display = ((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point size = new Point();
        // getSize fills in the display's usable size in pixels.
        display.getSize(size);
        final int dp = (int) (PADDING);
        final float densityMultiplier = activity.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding. For example, 50 dp at density 2.0 gives 100 px.
        final int padPixels = (int) (dp * densityMultiplier + 0.5f); //in pixels
        // Left and right get the full padding, the bottom half of it and the top none.
        relativeLayoutMain.setPadding(padPixels, 0, padPixels, padPixels / 2);
        //Since padding(2) is applied we remove size*padding and keep other padding zero.
        //this fills out the entire screen
        SCREEN_WIDTH = size.x - (2 * padPixels);
        SCREEN_HEIGHT = size.y - padPixels;
        CONSTRAINT_MIN_HEIGHT = SCREEN_HEIGHT / HEIGHT_RATIO;
    }

    private void initializeRelativeLayout() {
        // The header scroll view must get its id before rl2 and rl3 refer to it.
        xScrollColumnsOnTop = new HorizontalScroll(activity.getApplicationContext());
        xScrollColumnsOnTop.setPadding(0, 0, 0, 0);
        xScrollColumnsOnTop.setId(R.id.scrollOptionHeaders);
        yScrollRowsOnLeft = new VerticalScroll(activity.getApplicationContext());
        yScrollRowsOnLeft.setPadding(0, 0, 0, 0);
        yScrollRowsOnLeft.setId(R.id.scrollQuestionsOnLeft);


        yScrollActualControls = new VerticalScroll(activity.getApplicationContext());
        yScrollActualControls.setPadding(0, 0, 0, 0);
        yScrollActualControls.setId(R.id.scrollActualRadios);


        RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);
        //Weight given based on the cell list
        rl1.leftMargin = (SCREEN_WIDTH / WIDTH_RATIO) * QSTN_WEIGHT;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            //for higher versions
            rl1.setMarginStart((SCREEN_WIDTH / WIDTH_RATIO) * QSTN_WEIGHT);
        }
        xScrollColumnsOnTop.setLayoutParams(rl1);
        relativeLayoutMain.addView(xScrollColumnsOnTop);
        //vertical scroll view below the horizontal scroll view
        RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);

        // The body sits under the header and shares its left edge, so the columns stay aligned.
        rl2.addRule(RelativeLayout.BELOW, R.id.scrollOptionHeaders);
        rl2.addRule(RelativeLayout.ALIGN_LEFT, R.id.scrollOptionHeaders);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            //for higher versions
            rl2.addRule(RelativeLayout.ALIGN_START, R.id.scrollOptionHeaders);
        }
        yScrollActualControls.setLayoutParams(rl2);
        relativeLayoutMain.addView(yScrollActualControls);
        if (isDDOrInputOrNumber()) {
            xScrollColumnsOnTop.setBackground(activity.getResources().getDrawable(R.drawable.black_border));
            yScrollRowsOnLeft.setBackground(activity.getResources().getDrawable(R.drawable.black_border));
            yScrollActualControls.setBackground(activity.getResources().getDrawable(R.drawable.black_border));
        }


        // The left column is exactly one question column wide and starts at the same top as the
        // body, so question rows line up with body rows.
        RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(
                (QSTN_WEIGHT * (SCREEN_WIDTH / WIDTH_RATIO)), WRAP_CONTENT);
        rl3.addRule(RelativeLayout.ALIGN_TOP, R.id.scrollActualRadios);
        yScrollRowsOnLeft.setLayoutParams(rl3);
        relativeLayoutMain.addView(yScrollRowsOnLeft);
    }

    private void initializeScrollers() {
        // Nested inside the vertical body scroll, this horizontal scroll lets the body scroll both
        // ways. Its height leaves one minimum row height of the usable screen for the header.
        xScrollActualControls = new HorizontalScroll(activity.getApplicationContext());
        xScrollActualControls.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams rl5 = new ViewGroup.LayoutParams(WRAP_CONTENT,
                SCREEN_HEIGHT - CONSTRAINT_MIN_HEIGHT);
        xScrollActualControls.setLayoutParams(rl5);
        yScrollActualControls.addView(xScrollActualControls);
    }

    /**
     * Initialize the Table layout with all the required rows and columns
     */
    private void initializeTableLayout() {

        // The id set on the header table keeps the R.id.tableLayoutB name, even though the code
        // calls it the columns on top.
        tableLayoutForColumnsOnTop = new TableLayout(activity.getApplicationContext());
        tableLayoutForColumnsOnTop.setPadding(0, 0, 0, 0);
        tableLayoutForColumnsOnTop.setId(R.id.tableLayoutB);

        tableLayoutRowsOnLeft = new TableLayout(activity.getApplicationContext());
        tableLayoutRowsOnLeft.setPadding(0, 0, 0, 0);
        tableLayoutRowsOnLeft.setMinimumHeight(CONSTRAINT_MIN_HEIGHT);


        tableLayoutActualControls = new TableLayout(activity.getApplicationContext());
        tableLayoutActualControls.setPadding(0, 0, 0, 0);
        tableLayoutActualControls.setMinimumHeight(CONSTRAINT_MIN_HEIGHT);

        //Table Layout Parameters
        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);

        tableLayoutForColumnsOnTop.setLayoutParams(tableLayoutParams);

        // Each table goes into its scroll view: header into the top strip, question texts into the
        // left column, controls into the nested body scroll.
        xScrollColumnsOnTop.addView(tableLayoutForColumnsOnTop);

        yScrollRowsOnLeft.addView(tableLayoutRowsOnLeft);
        xScrollActualControls.addView(tableLayoutActualControls);
    }

    @Override
    public void onScrollChanged(HorizontalScroll scrollView, int x, int y, int oldx,
                                int oldy) {

        // Scrolling either horizontal view moves its partner to the same offset, so option headers
        // stay over their columns.
        if (scrollView == xScrollColumnsOnTop) {
            xScrollActualControls.scrollTo(x, y);
        } else if (scrollView == xScrollActualControls) {
            xScrollColumnsOnTop.scrollTo(x, y);
        }

    }

    @Override
    public void onScrollChanged(VerticalScroll scrollView, int x, int y, int oldx,
                                int oldy) {
        // Scrolling either vertical view moves its partner, so each question label stays beside
        // its row of controls.
        if (scrollView == yScrollRowsOnLeft) {
            yScrollActualControls.scrollTo(x, y);
        } else if (scrollView == yScrollActualControls) {
            yScrollRowsOnLeft.scrollTo(x, y);
        }
    }

    /**
     * Initialize the upper scroll view i.e Table Layout B with
     * one row for adding the Option name.
     */
    private void initializeRowForTableB() {
        // The single header row that addOptionText fills with one cell per option.
        tableRowForColumnsOntop = new TableRow(activity.getApplicationContext());
        tableRowForColumnsOntop.setPadding(0, 0, 0, 0);
        tableLayoutForColumnsOnTop.addView(tableRowForColumnsOntop);
    }

    /**
     * The options above the columns
     *
     * @param option - Name of the option eg -) Excellent
     */
    private synchronized void addOptionText(final String option, int index) {
        // Each option label sits in its own inner TableRow that is 2 width units wide, the same
        // width as a body cell.
        final TableRow tableRow = new TableRow(activity.getApplicationContext());
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                OPTION_WEIGHT * (SCREEN_WIDTH / WIDTH_RATIO), ViewGroup.LayoutParams.MATCH_PARENT);
        tableRow.setLayoutParams(layoutParams);


        final int layout = R.layout.row_grid_text_view;
        ZoomedTextView textView = (ZoomedTextView) LayoutInflater.from(activity).inflate(layout, null);
        textView.setText(option);
        // Long option names are cut to three lines and end with an ellipsis.
        textView.setMaxLines(3);
        textView.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (isDDOrInputOrNumber()) {
            textView.setBackground(activity.getResources().getDrawable(R.drawable.black_border));
        }
        // Reads the second theme without a null check, unlike the title color in setValues.
        final String bodyTextColor = ThemeManager.getInstance().getTheme2().getBodyTextColor();
        textView.setTextColor(GalreNorUtil.getColorFromString(bodyTextColor));
        textView.setGravity(Gravity.CENTER);
        tableRow.addView(textView);
        // The tag keeps the option's position in the header.
        tableRow.setTag(index);
        tableRowForColumnsOntop.addView(tableRow);
        optionsCount++;
    }

    /**
     * <b>Adding the question list at fixed width</b>
     *
     * @param text - Text of the question to be added
     * @return the height of the question row
     */
    private synchronized int addQuestionText(final String text) {
        // Placeholders in the question text are replaced before it is shown.
        final String displayText = GalreNorUtil.replacePlaceholders(text);
        final TableRow tableRow = new TableRow(activity.getApplicationContext());
        final int questionColumnWidth = QSTN_WEIGHT * (SCREEN_WIDTH / WIDTH_RATIO);
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(questionColumnWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tableRow.setLayoutParams(layoutParams);
        // Always zero here, so the outer row gets no left padding.
        int leftMargin = 0;

        final int layout = R.layout.row_grid_text_view;
        ZoomedTextView textView = (ZoomedTextView) LayoutInflater.from(activity).inflate(layout, null);
        final String bodyTextColor = ThemeManager.getInstance().getTheme2().getBodyTextColor();
        textView.setTextColor(GalreNorUtil.getColorFromString(bodyTextColor));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(displayText);
        textView.setMinHeight(CONSTRAINT_MIN_HEIGHT);
        tableRow.addView(textView);
        if (isDDOrInputOrNumber()) {
            textView.setBackground(activity.getResources().getDrawable(R.drawable.black_border));
        }
        //Put each row in a table row with fixed height to fill the weight
        final TableRow tmpTableRow = new TableRow(activity.getApplicationContext());
        final TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(QSTN_WEIGHT * (SCREEN_WIDTH / WIDTH_RATIO),
                WRAP_CONTENT);
        tmpTableRow.setPadding(leftMargin, 0, 0, 0);
        tmpTableRow.setLayoutParams(layoutParams2);
        tmpTableRow.addView(tableRow);
        // Zero specs are UNSPECIFIED, so the row measures at its natural height for its content.
        tmpTableRow.measure(0, 0);
        int height = tmpTableRow.getMeasuredHeight();
        // Short texts are raised to the minimum row height, so the value returned is never below
        // CONSTRAINT_MIN_HEIGHT.
        if (height < CONSTRAINT_MIN_HEIGHT) {
            tmpTableRow.setLayoutParams(new TableRow.LayoutParams(QSTN_WEIGHT * (SCREEN_WIDTH / WIDTH_RATIO),
                    CONSTRAINT_MIN_HEIGHT));
            height = CONSTRAINT_MIN_HEIGHT;
        }
        // Inserting at qstnsCount keeps labels in call order, matching the index given to
        // initializeRowForTableD.
        tableLayoutRowsOnLeft.addView(tmpTableRow, qstnsCount);
        qstnsCount++;

        GalreNorUtil.logD("GridBase addQuestionText: height:" + height);
        //For the question text return the minimum required height
        return height;
    }

    /**
     * Create a row with given cell counts.
     *
     * @param index The index of the row to be created.
     * @return The row which is created and added to the table.
     */
    private synchronized TableRow initializeRowForTableD(int index, int cellWidth, int cellHeight) {
        GalreNorUtil.logD("GridBase initializeRowForTableD: start");
        // The row's height comes from its question label, and it has the same minimum, so both
        // sides of the grid stay the same height.
        final TableRow rowForTableD = new TableRow(activity.getApplicationContext());
        final TableRow.LayoutParams layoutParams
                = new TableRow.LayoutParams(WRAP_CONTENT, cellHeight);
        rowForTableD.setPadding(0, 0, 0, 0);
        rowForTableD.setLayoutParams(layoutParams);
        rowForTableD.setMinimumHeight(CONSTRAINT_MIN_HEIGHT);
        rowForTableD.setGravity(Gravity.CENTER);
        // index is the question row number, so body rows line up with the labels added by
        // addQuestionText.
        tableLayoutActualControls.addView(rowForTableD, index);
        GalreNorUtil.logD("GridBase initializeRowForTableD: end");
        return rowForTableD;
    }

    /**
     * Returns the internal list itself, in the order the controls were created.
     */
    public List<BaseControl> getControls() {
        return baseControlList;
    }

}
