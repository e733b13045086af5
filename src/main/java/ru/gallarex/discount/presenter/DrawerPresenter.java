/*
 * Fills the drawer header from the user's profile: the coin balance text, the name and a round
 * avatar. It falls back to a default picture on failure or when the avatar path contains
 * "missing". The activity and views are passed with each call rather than attached. When an avatar
 * is present, its URL is loaded a second time into a small square bitmap, which is stored as
 * Base64 in preferences under USER_AVATAR. Completion and failure both call onStop, which clears
 * all tracked subscriptions.
 */
package ru.gallarex.discount.presenter;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Subscriber;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.MobileUser;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.CustomTypefaceSpan;
import ru.gallarex.discount.utils.PrefsHelper;

public class DrawerPresenter extends BasePresenter {
    private static final String tag = DrawerPresenter.class.getSimpleName();

    public void loadUserInfo(String userId, android.support.v7.app.AppCompatActivity activity,
                                ImageView imageView, TextView userNameTv, TextView pcoinsTv) {
        // Injection runs on each call, before model is read.
        DsPlusApp.getComponent().inject(this);

        addSubscription(model.getUserInfo(userId)
                .subscribe(new Subscriber<MobileUser>() {
                    @Override
                    public void onCompleted() {
                        // onStop clears the whole container, which also cancels any other request
                        // this presenter is tracking; the presenter stays usable because clear
                        // leaves the container open.
                        onStop();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Image loads are skipped once the activity is finishing, because Glide
                        // ties each load to the activity it is given.
                        if (!activity.isFinishing()) {
                            com.bumptech.glide.Glide.with(activity)
                                    .load(R.drawable.default_photo)
                                    .asBitmap()
                                    .centerCrop()
                                    .transform(new jp.wasabeef.glide.transformations.CropCircleTransformation(activity))
                                    .into(imageView);
                        }
                        onStop();
                    }

                    @Override
                    public void onNext(MobileUser mobUser) {
                        // A response without a user changes nothing in the drawer, not even the
                        // name.
                        if (mobUser.getUser() == null) {
                            return;
                        }
                        float pcoins = mobUser.getUser().getPcoins();
                        Log2.verbose("DRAWER", String.valueOf(pcoins));
                        // The first three characters use the coin font, the amount the regular one
                        SpannableString discountString = new SpannableString(" 3 ".concat(String.valueOf(pcoins)));
                        // Example: pcoins 12.5 gives a 7-character string; characters 0 to 2 take
                        // the coin font and 3 to 6 the regular font. String.valueOf on a float
                        // keeps a decimal part, so 12 appears as 12.0.
                        discountString.setSpan(new CustomTypefaceSpan("", DsPlusApp.coinFont), 0, 3, 0);
                        discountString.setSpan(new CustomTypefaceSpan("", DsPlusApp.regularFont), 3, discountString.length(), 0);
                        pcoinsTv.setText(discountString);
                        Log2.error("PHOTO", mobUser.getUser().getAvatar() + "");
                        if (!activity.isFinishing()) {
                            // A path containing "missing" is treated as having no photo; getAvatar
                            // must be non-null here, or contains throws.
                            if (mobUser.getUser().getAvatar().contains("missing")) {
                                if (!activity.isFinishing()) {
                                    com.bumptech.glide.Glide.with(activity)
                                            .load(R.drawable.default_photo)
                                            .asBitmap()
                                            .centerCrop()
                                            .transform(new jp.wasabeef.glide.transformations.CropCircleTransformation(activity))
                                            .into(imageView);
                                }
                            } else {
                                if (!activity.isFinishing()) {
                                    com.bumptech.glide.Glide.with(activity)
                                            .load(Api.apiBaseUrl + mobUser.getUser().getAvatar())
                                            .asBitmap()
                                            .centerCrop()
                                            .transform(new jp.wasabeef.glide.transformations.CropCircleTransformation(activity))
                                            .into(imageView);
                                    // Cache the avatar as a small bitmap in the preferences
                                    com.bumptech.glide.Glide.with(activity)
                                            .load(Api.apiBaseUrl + mobUser.getUser().getAvatar())
                                            .asBitmap()
                                            .transform(new jp.wasabeef.glide.transformations.CropSquareTransformation(activity))
                                            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(50, 50) {
                                                @Override
                                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                                    PrefsHelper.putString2(activity, "USER_AVATAR", AndroidUtils.bitmapToBase64(resource));
                                                }
                                            });
                                }
                            }
                        }
                        if (mobUser.getUser() != null) {
                            userNameTv.setText(mobUser.getUser().getName());
                        }
                    }
                }));
    }
}
