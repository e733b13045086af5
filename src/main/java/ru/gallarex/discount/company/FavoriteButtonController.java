/*
 * Drives a star button that adds a company to, or removes it from, the user's favorites.
 * bindCompany stores the company and sets the starting state and icon. A tap calls toggleFavorite
 * with the opposite state: it prompts for login when no AUTH_TOKEN is stored, and otherwise
 * records the new state, sends it through the injected FavoritePresenter with a progress dialog,
 * and redraws the icon. The constructor asks DsPlusApp's component to inject favoriteService
 * before the listener is set.
 */
package ru.gallarex.discount.company;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.Toast;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.FavoriteCompany;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.presenter.FavoritePresenter;
import ru.gallarex.discount.utils.Callback2;
import ru.gallarex.discount.utils.DialogUtils;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.activity.AcAuthentication;

public class FavoriteButtonController {
    private static final String TAG = FavoriteButtonController.class.getSimpleName();

    @Inject
    FavoritePresenter favoriteService;

    private Activity activity;

    private ImageButton favoriteButton;

    private Company company;
    /**
     * isFavorite holds the state last sent or bound. favoriteState holds the last requested state,
     * even when the login prompt stopped the request.
     */
    private boolean isFavorite;
    private boolean favoriteState;

    public FavoriteButtonController(Activity activity, ImageButton favoriteButton) {
        DsPlusApp.getComponent().inject(this);

        this.activity = activity;
        this.favoriteButton = favoriteButton;


        this.favoriteButton.setOnClickListener(view -> {
            // The local flag flips only once the change is actually sent.
            toggleFavorite(!isFavorite);
        });
    }

    private void toggleFavorite(boolean value) {
        this.favoriteState = value;
        // A missing AUTH_TOKEN preference sends the user to the auth dialog, whose callback starts
        // AcAuthentication with request code 2. The change is not sent on this path.
        if (PrefsHelper.getString2(activity, "AUTH_TOKEN") == null) {
            Callback2<Integer> callback = integer -> {
                Intent intent = new Intent(activity, AcAuthentication.class);
                activity.startActivityForResult(intent, 2);
            };
            DialogUtils.showAuthDialog(activity, callback, null);
        } else {
            // Without a bound company there is no id to send, so only a network-error toast
            // appears and isFavorite keeps its old value.
            if (company != null) {
                isFavorite = this.favoriteState;
                sendFavorite(this.favoriteState);
            } else {
                Toast.makeText(activity, "Ошибка подключения к сети интернет", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sendFavorite(boolean value) {
        FavoriteCompany favoriteCompany = new FavoriteCompany();
        favoriteCompany.companyId = company.getId();
        favoriteCompany.value = value;

        FavoriteCompany.FavoriteCompanyRequest request = new FavoriteCompany.FavoriteCompanyRequest();
        request.favoriteCompany = favoriteCompany;

        ProgressDialog progressDialog = DialogUtils.showProgressDialog(activity,
                activity.getString(R.string.favorite), activity.getString(R.string.sending));
        favoriteService.addFavoriteCompany(activity, progressDialog, request);

        // The icon switches as soon as the request is handed to the presenter, without waiting for
        // the server's answer.
        updateIcon(value);
    }

    private void updateIcon(boolean isFav) {
        favoriteButton.setImageResource(isFav ? R.drawable.star_filled : R.drawable.star_blank);
    }

    /**
     * company must be non-null because isUserFavorite is read from it. This call must happen
     * before a tap can send anything.
     */
    public void bindCompany(Company company) {
        this.company = company;
        updateIcon(company.isUserFavorite());
        isFavorite = company.isUserFavorite();
    }
}
