package ru.gallarex.discount.ccp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A country the picker offers: ISO code, phone code and Russian name. The flag is the emoji made
 * from the ISO code.
 */
public class Country {
    // ISO code, phone code and name of each country, sorted by name
    private static final String TABLE =
            "AU61Австралия;AT43Австрия;AZ994Азербайджан;AM374Армения;BY375Беларусь;"
            + "BE32Бельгия;BG359Болгария;BR55Бразилия;GB44Великобритания;HU36Венгрия;"
            + "VN84Вьетнам;DE49Германия;GR30Греция;GE995Грузия;DK45Дания;EG20Египет;"
            + "IL972Израиль;IN91Индия;IE353Ирландия;ES34Испания;IT39Италия;KZ7Казахстан;"
            + "CA1Канада;CY357Кипр;KG996Киргизия;CN86Китай;LV371Латвия;LT370Литва;MD373Молдова;"
            + "MN976Монголия;NL31Нидерланды;NO47Норвегия;AE971ОАЭ;PL48Польша;PT351Португалия;"
            + "RU7Россия;RO40Румыния;US1США;RS381Сербия;SK421Словакия;SI386Словения;"
            + "TJ992Таджикистан;TH66Таиланд;TM993Туркмения;TR90Турция;UZ998Узбекистан;"
            + "UA380Украина;FI358Финляндия;FR33Франция;HR385Хорватия;ME382Черногория;"
            + "CZ420Чехия;CH41Швейцария;SE46Швеция;EE372Эстония;KR82Южная Корея;JP81Япония";
    private static List<Country> countries;

    private final String nameCode;
    private final String phoneCode;
    private final String name;

    private Country(String nameCode, String phoneCode, String name) {
        this.nameCode = nameCode;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    static List<Country> getCountries(Context context, CountryCodePicker picker) {
        if (countries == null) {
            countries = new ArrayList<>();
            for (String entry : TABLE.split(";")) {
                int end = 2;
                while (Character.isDigit(entry.charAt(end))) end++;
                countries.add(new Country(entry.substring(0, 2), entry.substring(2, end), entry.substring(end)));
            }
        }
        return countries;
    }

    public String getNameCode() {
        return nameCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    /**
     * The name with the flag in front, as the picker list shows it.
     */
    public String getName() {
        return getFlag() + " " + name;
    }

    public String getFlag() {
        return new String(Character.toChars(0x1F1A5 + nameCode.charAt(0)))
                + new String(Character.toChars(0x1F1A5 + nameCode.charAt(1)));
    }

    /**
     * Flags are emoji in the name, so there is no flag drawable.
     */
    public int getFlagResource() {
        return 0;
    }

    /**
     * The query is already lowercased and has no leading '+'.
     */
    public boolean matchesQuery(String query) {
        return name.toLowerCase().contains(query) || phoneCode.startsWith(query)
                || nameCode.toLowerCase().startsWith(query);
    }
}
