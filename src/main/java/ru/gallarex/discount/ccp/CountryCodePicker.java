package ru.gallarex.discount.ccp;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.gallarex.discount.R;

/**
 * Shows the selected country's flag and phone code, and opens the country list on a tap. The
 * registered EditText holds the number without the country code. Russia is selected at start.
 */
public class CountryCodePicker extends TextView {
    List<Country> preferredCountries;
    private List<Country> countries;
    private Country selectedCountry;
    private EditText carrierNumberEditText;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadCountryList();
        setCountryForNameCode("RU");
        setOnClickListener(v -> CountryPickerDialog.showDialog(this));
    }

    public void registerCarrierNumberEditText(EditText editText) {
        carrierNumberEditText = editText;
    }

    public void registerPhoneEditText(EditText editText) {
        registerCarrierNumberEditText(editText);
    }

    /**
     * Selects the country whose code starts the number, keeping the selected one when it fits
     * (+7 is both Russia and Kazakhstan), and puts the rest into the registered EditText.
     */
    public void setFullNumber(String fullNumber) {
        String digits = fullNumber.replaceAll("\\D", "");
        if (!digits.startsWith(selectedCountry.getPhoneCode())) {
            for (Country country : countries) {
                if (digits.startsWith(country.getPhoneCode())) {
                    setSelectedCountry(country);
                    break;
                }
            }
        }
        if (digits.startsWith(selectedCountry.getPhoneCode())) {
            digits = digits.substring(selectedCountry.getPhoneCode().length());
        }
        carrierNumberEditText.setText(digits);
    }

    public void setCountryForNameCode(String nameCode) {
        setSelectedCountry(findCountry(nameCode));
    }

    /**
     * "+", the phone code and the digits of the registered EditText, e.g. "+79161234567".
     */
    public String getFullNumberWithPlus() {
        return "+" + selectedCountry.getPhoneCode() + carrierNumberEditText.getText().toString().replaceAll("\\D", "");
    }

    public String getSelectedCountryNameCode() {
        return selectedCountry.getNameCode();
    }

    /**
     * Null, the divider row of the list, keeps the current country.
     */
    public void setSelectedCountry(Country country) {
        if (country == null) return;
        selectedCountry = country;
        setText(country.getFlag() + " +" + country.getPhoneCode());
    }

    public void loadCountryList() {
        countries = Country.getCountries(getContext(), this);
    }

    public void loadPreferredCountries() {
        preferredCountries = new ArrayList<>();
        for (String nameCode : new String[]{"RU", "BY", "KZ", "UA"}) {
            preferredCountries.add(findCountry(nameCode));
        }
    }

    private Country findCountry(String nameCode) {
        for (Country country : countries) {
            if (country.getNameCode().equalsIgnoreCase(nameCode)) return country;
        }
        return null;
    }

    public int getDialogTextColor() {
        return Color.WHITE;
    }

    public int getDialogSearchEditTextTintColor() {
        return Color.WHITE;
    }

    public String getNoResultFoundText() {
        return getContext().getString(R.string.ccp_no_result);
    }

    public boolean isSearchAllowed() {
        return true;
    }

    public boolean isKeyboardAutoPopup() {
        return true;
    }

    public boolean isPhoneCodeShownInDialog() {
        return true;
    }

    public EditText getEditText_registeredCarrierNumber() {
        return carrierNumberEditText;
    }
}
