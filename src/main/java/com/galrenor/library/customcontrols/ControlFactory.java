/*
 * Turns a question record into a new on-screen answer control by switching on the question's
 * answer type code. Some codes are refined further by the question's template type or by comparing
 * its orientation with localized string resources. getControl and getControlForType2 are two
 * parallel mappings: the second builds the classes with a "2" suffix, and both build the same
 * contact-field classes for codes 101 to 131. Nothing is kept between calls, so every non-null
 * result is a fresh object. A null result means no control matched, and callers have to handle
 * that.
 */
package com.galrenor.library.customcontrols;

import com.galrenor.library.R;
import com.galrenor.library.customcontrols.contact.CAnniversary;
import com.galrenor.library.customcontrols.contact.CCity1;
import com.galrenor.library.customcontrols.contact.CCity2;
import com.galrenor.library.customcontrols.contact.CCompany;
import com.galrenor.library.customcontrols.contact.CCountry1;
import com.galrenor.library.customcontrols.contact.CCountry2;
import com.galrenor.library.customcontrols.contact.CDepartment;
import com.galrenor.library.customcontrols.contact.CEmail1;
import com.galrenor.library.customcontrols.contact.CEmail2;
import com.galrenor.library.customcontrols.contact.CFax1;
import com.galrenor.library.customcontrols.contact.CFax2;
import com.galrenor.library.customcontrols.contact.CFirstName;
import com.galrenor.library.customcontrols.contact.CIM;
import com.galrenor.library.customcontrols.contact.CLastName;
import com.galrenor.library.customcontrols.contact.CMobile1;
import com.galrenor.library.customcontrols.contact.CMobile2;
import com.galrenor.library.customcontrols.contact.CName;
import com.galrenor.library.customcontrols.contact.CNickName;
import com.galrenor.library.customcontrols.contact.COther;
import com.galrenor.library.customcontrols.contact.CSocialNetwork;
import com.galrenor.library.customcontrols.contact.CState1;
import com.galrenor.library.customcontrols.contact.CState2;
import com.galrenor.library.customcontrols.contact.CStreet1;
import com.galrenor.library.customcontrols.contact.CStreet2;
import com.galrenor.library.customcontrols.contact.CTelephone1;
import com.galrenor.library.customcontrols.contact.CTelephone2;
import com.galrenor.library.customcontrols.contact.CTelephone3;
import com.galrenor.library.customcontrols.contact.CTitle;
import com.galrenor.library.customcontrols.contact.CWebsite;
import com.galrenor.library.customcontrols.contact.CZip1;
import com.galrenor.library.customcontrols.contact.CZip2;
import com.galrenor.library.customlistener.QuestionHolder;
import com.galrenor.library.manager.daomodels.QuestionTable;

/**
 * Has no fields, so one instance can serve any number of calls in any order.
 */
public class ControlFactory {

    /**
     * Picks the constructor from the answer type code, then for a few codes from the template type
     * or orientation as well. Codes with no case here, such as 15, 18, 19 or 32, return null.
     * isNative is only used for the location control.
     */
    public BaseControl getControl(QuestionTable question, QuestionHolder holder, Boolean isNative)
    {
        // Cases match by value, so their textual order does not matter; codes 20 to 24 come after
        // 38 and still behave the same.
        switch (question.getAnswerTypeCodeId())
        {
            case 1: //single line for string data.
                return new SingleLineTextbox(question, holder);

            case 2://multiple line.
                return new MultiLineTextbox(question, holder);

            case 3: //numeric
                return new NumericTextbox(question, holder);

            case 4: //decimal
                return new DecimalTextbox(question, holder);

            case 5: // radio

                // Template type 12 is checked before orientation, so a ranking question gets Rank1
                // whatever its orientation says.
                if (question.getTemplateType() == 12) // Ranking control
                {
                    return new Rank1(question, holder);
                }

                // Orientation is matched against strings taken from the holder's context, so the
                // stored value must equal the resource text for the current locale. Because equals
                // is called on the orientation, a radio question that is not template 12 needs a
                // non-null orientation.
                if (question.getOrientation().equals(holder.getContext().getString(R.string.ori_right)))
                {
                    // Right and bottom orientations both build RadioBT and differ only in this
                    // third argument: false here, true for bottom.
                    return new RadioBT(question, holder, false);
                }
                if (question.getOrientation().equals(holder.getContext().getString(R.string.ori_top)))
                {
                    // The flag starts false and becomes true only for template types 3 or 4. For
                    // example, template 3 gives true and template 7 gives false.
                    boolean isRolloverEffect = false;
                    if(question.getTemplateType() == 3 || question.getTemplateType() == 4) {
                        isRolloverEffect = true;
                    }
                    return new RadioTT(question, holder, isRolloverEffect);
                }
                if (question.getOrientation().equals(holder.getContext().getString(R.string.ori_bottom)))
                {
                    return new RadioBT(question, holder, true);
                }

                // Reached when the orientation matches none of right, top or bottom; control then
                // leaves the switch and the method returns null.
                break;

            case 6: // check boxes
                // Template 5 turns a plain checkbox question into the grid control. Code 10
                // reaches the same CheckboxGrid1 class through template 6.
                if (question.getTemplateType() == 5)
                    // Checkbox Grid Control
                {
                    return new CheckboxGrid1(question, holder);
                }
                return new CheckBoxesList(question, holder);

            case 7:
                return new DropDown(question, holder.getContext(), holder);

            case 8:
                // Template 4 sends a radio-with-text question to RadioTT with the flag set, the
                // same result that code 21 always produces.
                if(question.getTemplateType() == 4) {
                    return new RadioTT(question, holder, true);
                }
                return new RadioWithText(question, holder, false);

            case 9:
                // DropDownWithText receives both the holder's context and the holder itself, like
                // DropDown above.
                return new DropDownWithText(question, holder.getContext(), holder);

            case 10: // checkbox with text
                if (question.getTemplateType() == 6) //CheckboxGrid
                {
                    return new CheckboxGrid1(question, holder);
                }
                return new CheckBoxesWithText(question, holder);

            case 11:
                // The media, location and signature controls take the holder as their first
                // argument, the reverse of most other constructors here.
                return new Video(holder, question);

            case 12:
                return new Audio(holder, question);

            case 13:
                return new Image(holder, question);

            case 14: // Location
                // The only case that passes isNative on.
                return new Location1(holder, question, isNative);

            case 16:
                return new Signature(holder, question);

            case 17: // Date Selector
                return new DateSelect(question, holder);

            case 27:
                return new PhoneNo(question, holder);

            case 33:
                // TextBlock receives only the holder's context, not the holder.
                return new TextBlock(question, holder.getContext());

            case 35: //Date Time Control
                return new DateTime(question, holder);

            case 37: // Sub Form Control
                return new SubFormControl(question, holder);

            case 38:// Bar Code Control
                return new BarCode(question, holder);

            case 20: // checkboxes with two columns
                return new CheckBoxesWithTwoColumns(question, holder);

            case 21: // Radio Buttons with top to bottom text
                // Gives the same construction as code 8 with template type 4.
                return new RadioTT(question, holder, true);

            case 22: // Rating
                return new Rating(question, holder);

            case 23: // Number Point
                return new NumberPoint(question, holder);

            case 24: // Email
                return new Email(question, holder);

            case 40: // Radio Box with Multiple Text
                return new RadioWithMultipleText1(question, holder);

            case 41: // Checkbox with multiple text
                return new CheckBoxWithMultipleText1(question, holder);

            case 42: // Time Control
                return new Time(question, holder);

            // contact fields
            case 101:// - Name
                // Codes 101 to 131 each map one-to-one to a contact-field class with no template
                // or orientation check. The same classes are built the same way in
                // getControlForType2.
                return new CName(question, holder);

            case 102:// - Last Name
                return new CLastName(question, holder);

            case 103:// - First Name
                return new CFirstName(question, holder);

            case 104: //- Nick name
                return new CNickName(question, holder);

            case 105: //- Company
                return new CCompany(question, holder);

            case 106: //- Department
                return new CDepartment(question, holder);

            case 107: // - Title
                return new CTitle(question, holder);

            case 108: // - Email 1
                return new CEmail1(question, holder);

            case 109: // - Email 2
                return new CEmail2(question, holder);

            case 110:// - Telephone 1
                return new CTelephone1(question, holder);

            case 111: //- Telephone 2
                return new CTelephone2(question, holder);

            case 112: // - Telephone 3
                return new CTelephone3(question, holder);

            case 113: //- Mobile Phone 1
                return new CMobile1(question, holder);

            case 114: // - Mobile Phone 2
                return new CMobile2(question, holder);

            case 115: //- Fax 1
                return new CFax1(question, holder);

            case 116: //- Fax 2
                return new CFax2(question, holder);

            case 117: // Address 1 - Country
                return new CCountry1(question, holder);

            case 118: // Address 1 - State
                return new CState1(question, holder );

            case 119: // Address 1 - City
                return new CCity1(question, holder);

            case 120: // Address 1 - Street
                return new CStreet1(question, holder);

            case 121: // Address 1 - Zip
                return new CZip1(question, holder);

            case 122: // Address 2 - Country
                return new CCountry2(question, holder);

            case 123: // Address 2 - State
                return new CState2(question,holder);

            case 124: // Address 2 - City
                return new CCity2(question, holder);

            case 125: // Address 2 - Street
                return new CStreet2(question, holder);

            case 126: // Address 2 - Zip
                return new CZip2(question, holder);

            case 127: // - Website
                 return new CWebsite(question, holder);

            case 128:// - Instant Messenger
                return new CIM(question, holder);

            case 129: // - Social Network
                return new CSocialNetwork(question, holder);

            case 130: // - Anniversary
                return new CAnniversary(question, holder);

            case 131:// - Other
                return new COther(question, holder);

            default:
                // Unknown codes return null instead of throwing, so a caller that lays out
                // controls must skip or report a null result.
                return null;
        }
        // Only reachable through the break in the radio case, when the orientation matched none of
        // the three expected values.
        return null;
    }

    /**
     * Mirrors getControl for the second set of control classes, but the coverage differs. It
     * handles codes 18, 19 and 32, which getControl does not. It has no case for 21, 37, 40 or 41,
     * so those codes return null. Its radio case has no bottom-orientation branch, and its
     * checkbox cases ignore the template type.
     */
    public BaseControl getControlForType2(final QuestionTable question, final QuestionHolder holder, final boolean isNative) {

        switch (question.getAnswerTypeCodeId()) {
            case 1: //single line for string data.
                return new SingleLineTextbox2(question, holder);
            case 2: //multiple line for string data.
                return new MultiLineTextbox2(question, holder);
            case 3: //Numeric
                return new NumericTextbox2(question, holder);
            case 4: //Decimal
                return new DecimalTextbox2(question, holder);
            case 5: // Radio
                // As in getControl, a ranking template wins over any orientation and builds Rank2.
                if (question.getTemplateType() == 12)
                // Ranking Control
                {
                    return new Rank2(question, holder);
                } else if (question.getOrientation().equals(holder.getContext().getString(R.string.ori_right))) {
                   // RadioRT2 gets only the holder's context, while RadioTT2 below gets the whole
                   // holder.
                   return new RadioRT2(question, holder.getContext());
                } else if (question.getOrientation().equals(holder.getContext().getString(R.string.ori_top))) {
                    return new RadioTT2(question, holder);
                }
                // A bottom or unrecognized orientation breaks out of the switch and ends in the
                // null return at the bottom of the method.
                break;
            case 6: // CheckBoxes
                // Unlike getControl, no template type leads to a grid here; every code 6 question
                // becomes CheckBoxes2.
                return new CheckBoxes2(question, holder.getContext());
            case 7: // DropDown
                return new DropDown2(question, holder);
            case 8: // RadioWithText
                // Template 4 picks a separate top-to-bottom class for radio-with-text; any other
                // template type gets RadioWithText2 with a fixed false argument.
                if(question.getTemplateType() == 4) {
                    return new RadioTTWithText2(question, holder.getContext());
                }
                return new RadioWithText2(question, holder.getContext(), false);
            case 9: // DropDownWithText
                // The third argument is always false for this code.
                return new DropDownWithText2(question, holder.getContext(), false);
            case 10: // CheckBoxes With Text
                // Code 10 also skips the template 6 grid check that getControl performs.
                return new CheckBoxesWithText2(question, holder.getContext());
            case 11: // Video
                return new Video2(holder, question);
            case 12: // Audio
                return new Audio2(holder, question);
            case 13: // Picture
                return new Image2(holder, question);
            case 14: // Location
                // isNative is passed through together with the holder's context rather than the
                // holder.
                return new Location2(holder.getContext(), question, isNative);
            case 16: // Signature
                return new Signature2(holder.getContext(), question);
            case 17:// Date Select
                return new DateSelect2(question, holder);
            case 18: // Yes / No control
                // Codes 18 and 19 are only handled by this method; getControl returns null for
                // them.
                return new YesNo2(question, holder.getContext());
            case 19: // True/False Control
                return new TrueFalse2(question, holder.getContext());
            case 20:// Checkboxes with two columns
                return new CheckBoxesWithTwoColumns2(question, holder.getContext());
            case 22:// Rating control
                return new Rating2(question, holder.getContext());
            case 23:// Number Point
                return new NumberPoint2(question, holder);
            case 24:// Email
                return new Email2(question, holder);
            case 27: // Phone number
                return new PhoneNo2(question, holder);
            case 32: // Male / Female control
                // Code 32 has a case only in this method.
                return new MaleFemale2(question, holder.getContext());


            case 33: // Text Block
                return new TextBlock2(question, holder.getContext());
            case 35: // Date and Time Control
                return new DateTime2(question, holder);
            case 38: // Bar Code Control
                return new BarCode2(question, holder);
            case 42: // Time Control
                return new Time2(question, holder);
            // Contact Fields
            case 101:// - Name
                // The contact-field branch repeats getControl's mapping exactly, so a change to
                // these codes should be made in both methods to keep them alike.
                return new CName(question, holder);

            case 102:// - Last Name
                return new CLastName(question, holder);

            case 103:// - First Name
                return new CFirstName(question, holder);

            case 104: //- Nick name
                return new CNickName(question, holder);

            case 105: //- Company
                return new CCompany(question, holder);

            case 106: //- Department
                return new CDepartment(question, holder);

            case 107: // - Title
                return new CTitle(question, holder);

            case 108: // - Email 1
                return new CEmail1(question, holder);

            case 109: // - Email 2
                return new CEmail2(question, holder);

            case 110:// - Telephone 1
                return new CTelephone1(question, holder);

            case 111: //- Telephone 2
                return new CTelephone2(question, holder);

            case 112: // - Telephone 3
                return new CTelephone3(question, holder);

            case 113: //- Mobile Phone 1
                return new CMobile1(question, holder);

            case 114: // - Mobile Phone 2
                return new CMobile2(question, holder);

            case 115: //- Fax 1
                return new CFax1(question, holder);

            case 116: //- Fax 2
                return new CFax2(question, holder);

            case 117: // Address 1 - Country
                return new CCountry1(question, holder);

            case 118: // Address 1 - State
                 return new CState1(question, holder);

            case 119: // Address 1 - City
                return new CCity1(question, holder);

            case 120: // Address 1 - Street
                return new CStreet1(question, holder);

            case 121: // Address 1 - Zip
                return new CZip1(question, holder);

            case 122: // Address 2 - Country
                return new CCountry2(question, holder);

            case 123: // Address 2 - State
                return new CState2(question, holder);

            case 124: // Address 2 - City
                return new CCity2(question, holder);

            case 125: // Address 2 - Street
                return new CStreet2(question, holder);

            case 126: // Address 2 - Zip
                 return new CZip2(question, holder);

            case 127: // - Website
                return new CWebsite(question, holder);

            case 128:// - Instant Messenger
                return new CIM(question, holder);

            case 129: // - Social Network
                return new CSocialNetwork(question, holder);

            case 130: // - Anniversary
                return new CAnniversary(question, holder);

            case 131:// - Other
                return new COther(question, holder);
            default:
                // Same contract as getControl: an unmapped code yields null.
                return null;
        }
        // Only reached through the break in the radio case.
        return null;
    }
}
