package com.galrenor.library.customlistener;

import java.util.List;

/**
 * A control with an options popup and typed suggestions.
 */
public interface PopupListener {

    void dismissPopup();

    void onAutoCompleteItemSelected(String item);

    void onOptionsFiltered(List<String> filteredOptions);

    void setOptionsFiltered(List<String> filteredOptions);
}
