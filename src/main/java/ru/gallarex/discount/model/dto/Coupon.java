/*
 * Holds a numeric coupon code and formats it for display. CouponResponse fills the code either
 * from a discount reply or from a company's global discount.
 */
package ru.gallarex.discount.model.dto;

import ru.gallarex.discount.model.dto.company.CompanyObject;

public class Coupon {

    public long coupon;

    public String getCoupon(){
        // Splits the code into millions, thousands and units, padding the last two groups to three
        // digits: 12345678 gives "12-345-678" and 1002003 gives "1-002-003".
        return coupon/1000000l + "-" + String.format("%03d", (coupon / 1000) % 1000l) + "-" + String.format("%03d", coupon % 1000l);
    }

    public static class CouponResponse {

        public Coupon coupon = new Coupon();

        public CouponResponse(Discount.DiscountResponse discountResponse) {
            coupon.coupon = discountResponse.discount.couponDiscount;
        }

        public CouponResponse(CompanyObject companyObject) {
            coupon.coupon = companyObject.getCompany().getGlobalDiscount();
        }
    }
}
