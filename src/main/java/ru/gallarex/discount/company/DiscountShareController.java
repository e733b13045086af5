/*
 * Wires a share button that sends the current company's name, its offer text and a string resource
 * through ShareUtils. setCompany supplies the company later, and until it is called a tap shows a
 * network-error toast instead.
 */
package ru.gallarex.discount.company;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Locale;

import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.utils.ShareUtils;

public class DiscountShareController {
    public DiscountShareController(Activity activity, ImageButton shareButton) {
        shareButton.setOnClickListener(view -> {
            if (company != null) {
                // Uses the bonus value when the global discount is zero, and the global discount
                // otherwise, each printed as a whole number followed by "%".
                String body = company.getGlobalDiscount() == 0 
                        ? String.format(Locale.ENGLISH, "%d", company.getBonusVal()).concat("%")
                        : String.format(Locale.ENGLISH, "%d", company.getGlobalDiscount()).concat("%");
                
                // Flags 10 and 11 replace the discount text with cashback. Flag 10 multiplies the
                // proportion by 100 and truncates, so 0.055 gives "5%\nCashBack". Flag 11 prints
                // the coin amount.
                if(company.getFlag() == 10){
                    body = String.format(Locale.ENGLISH, "%d", new BigDecimal(String.valueOf(company.getPcoinProc())).movePointRight(2).longValue()).concat("%\nCashBack");
                }else if(company.getFlag() == 11){
                    body = String.valueOf(company.getPcoinVal()) + " PlusCoin " +  "CashBack";
                }
                
                ShareUtils.share(activity, company.getName() + " " + body + "\n" + activity.getString(R.string.i_found_discount));
            } else {
                Toast.makeText(activity, "Ошибка подключения к сети интернет", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Read when the button is tapped, not at construction, so setCompany may be called any time
     * before the tap.
     */
    Company company;

    public void setCompany(Company company) {
        this.company = company;
    }
}
