/*
 * Maps objects between two parallel type families, one direction per method. App setup data and
 * payment requests go to the com.elrotec.plugable model types, while payment results, catalog
 * data, login data, profiles, gift lists and login status come back as com.sdk.commplatform entry
 * types. All methods are static and the class keeps no state, so they can be called in any order.
 * Container converters hand each element to an element converter: switchToBundleList and
 * switchToMyBundleInfo use switchToBundleInfo, which uses switchToPrice and switchToProductInfo,
 * and switchToMyGiftList uses switchToMyGiftInfo.
 */
package com.sdk.commplatform.impl.util;

import android.os.Bundle;

import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BundleInfo;
import com.sdk.commplatform.entry.MyBundleInfo;
import com.sdk.commplatform.entry.MyGiftInfo;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.Price;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.entry.LoginInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.MyBundleList;
import com.sdk.commplatform.entry.MyGiftList;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.ProductInfo;
import com.sdk.commplatform.entry.SkuDetail;
import com.sdk.commplatform.entry.UserProfile;

import java.util.ArrayList;

/**
 * Converts between the SDK entry types and the com.elrotec.plugable model types that share their
 * names. Request objects such as Payment and QueryPayment go toward the model side, and result
 * objects come back to the entry side. Every converter returns null for null input, except
 * switchToLoginStatus. Each builds a new top-level object, but field values are assigned directly,
 * so any mutable field values are shared with the source.
 */
public class SwitchData {

    /**
     * Builds the model AppInfo from the context, app id, app key and version-check status. The
     * context is read straight from the public ctx field rather than through a getter, so the
     * model object holds the same context instance.
     */
    public static com.elrotec.plugable.api.game.model.AppInfo switchAppInfo(AppInfo appInfo) {
        if (appInfo == null) {
            return null;
        }
        com.elrotec.plugable.api.game.model.AppInfo dyAppInfo = new com.elrotec.plugable.api.game.model.AppInfo();
        dyAppInfo.setCtx(appInfo.ctx);
        dyAppInfo.setAppId(appInfo.getAppId());
        dyAppInfo.setAppKey(appInfo.getAppKey());
        dyAppInfo.setVersionCheckStatus(appInfo.getVersionCheckStatus());
        return dyAppInfo;
    }

    /**
     * Copies eleven request fields through getters and setters. Any property of the model Payment
     * that is not set here keeps whatever its no-argument constructor gave it.
     */
    public static com.elrotec.plugable.api.game.model.Payment switchToDyPayment(Payment payment) {
        if (payment == null) {
            return null;
        }
        com.elrotec.plugable.api.game.model.Payment dyPayment = new com.elrotec.plugable.api.game.model.Payment();
        dyPayment.setAmount(payment.getAmount());
        dyPayment.setCurrency(payment.getCurrency());
        dyPayment.setDesc(payment.getDesc());
        dyPayment.setNote(payment.getNote());
        dyPayment.setNotifyURL(payment.getNotifyURL());
        dyPayment.setProductId(payment.getProductId());
        dyPayment.setSubject(payment.getSubject());
        dyPayment.setThirdAppId(payment.getThirdAppId());
        dyPayment.setThirdAppName(payment.getThirdAppName());
        dyPayment.setThirdAppPkgname(payment.getThirdAppPkgname());
        dyPayment.setTradeNo(payment.getTradeNo());
        return dyPayment;
    }

    /**
     * Copies twelve result fields: the three charge amounts (plain, excluding VAT, including VAT),
     * consume stream id, country, currency, test flag, note, pay channel, share, trade status and
     * uin. No trade number, amount or product id is set on the returned PayResult by this method.
     */
    public static PayResult switchToPayResult(com.elrotec.plugable.api.game.model.PayResult dyPayResult) {
        if (dyPayResult == null) {
            return null;
        }
        PayResult payResult = new PayResult();
        payResult.setChargeAmount(dyPayResult.getChargeAmount());
        payResult.setChargeAmountExclVAT(dyPayResult.getChargeAmountExclVAT());
        payResult.setChargeAmountIncVAT(dyPayResult.getChargeAmountIncVAT());
        payResult.setConsumeStreamId(dyPayResult.getConsumeStreamId());
        payResult.setCountry(dyPayResult.getCountry());
        payResult.setCurrency(dyPayResult.getCurrency());
        payResult.setIsTest(dyPayResult.getIsTest());
        payResult.setNote(dyPayResult.getNote());
        payResult.setPayChannel(dyPayResult.getPayChannel());
        payResult.setShare(dyPayResult.getShare());
        payResult.setTradeStatus(dyPayResult.getTradeStatus());
        payResult.setUin(dyPayResult.getUin());
        return payResult;
    }

    /**
     * Only the third-party app id and the trade number are copied into the query.
     */
    public static com.elrotec.plugable.api.game.model.QueryPayment switchToDyQueryPayment(QueryPayment queryPayment) {
        if (queryPayment == null) {
            return null;
        }
        com.elrotec.plugable.api.game.model.QueryPayment dyQueryPayment = new com.elrotec.plugable.api.game.model.QueryPayment();
        dyQueryPayment.setThirdAppId(queryPayment.getThirdAppId());
        dyQueryPayment.setTradeNo(queryPayment.getTradeNo());
        return dyQueryPayment;
    }

    /**
     * Copies the same twelve fields as switchToPayResult plus six more: amount, desc, goodsID,
     * subject, thirdAppId and tradeNo, eighteen in all.
     */
    public static PaymentState switchToPaymentState(com.elrotec.plugable.api.game.model.PaymentState dyPaymentState) {
        if (dyPaymentState == null) {
            return null;
        }
        PaymentState paymentState = new PaymentState();
        paymentState.setAmount(dyPaymentState.getAmount());
        paymentState.setChargeAmount(dyPaymentState.getChargeAmount());
        paymentState.setChargeAmountExclVAT(dyPaymentState.getChargeAmountExclVAT());
        paymentState.setChargeAmountIncVAT(dyPaymentState.getChargeAmountIncVAT());
        paymentState.setConsumeStreamId(dyPaymentState.getConsumeStreamId());
        paymentState.setCountry(dyPaymentState.getCountry());
        paymentState.setCurrency(dyPaymentState.getCurrency());
        paymentState.setDesc(dyPaymentState.getDesc());
        paymentState.setGoodsID(dyPaymentState.getGoodsID());
        paymentState.setIsTest(dyPaymentState.getIsTest());
        paymentState.setNote(dyPaymentState.getNote());
        paymentState.setPayChannel(dyPaymentState.getPayChannel());
        paymentState.setShare(dyPaymentState.getShare());
        paymentState.setSubject(dyPaymentState.getSubject());
        paymentState.setThirdAppId(dyPaymentState.getThirdAppId());
        paymentState.setTradeNo(dyPaymentState.getTradeNo());
        paymentState.setTradeStatus(dyPaymentState.getTradeStatus());
        paymentState.setUin(dyPaymentState.getUin());
        return paymentState;
    }

    /**
     * totalCount is copied even when the list itself is null or empty, so a count can arrive
     * without any entries.
     */
    public static BundleList<BundleInfo> switchToBundleList(com.elrotec.plugable.api.game.model.BundleList<com.elrotec.plugable.api.game.model.BundleInfo> dyBundleList) {
        if (dyBundleList == null) {return null;}
        BundleList<BundleInfo> bundleList = new BundleList<BundleInfo>();
        bundleList.totalCount = dyBundleList.totalCount;
        // A null source list and an empty one give the same result, because the target field is
        // left as the constructor set it in both cases. For example, a source with totalCount 5
        // and an empty list yields totalCount 5 and an unset bundleList.
        if (dyBundleList.bundleList != null && !dyBundleList.bundleList.isEmpty()) {
            bundleList.bundleList = new ArrayList<BundleInfo>();
            for (com.elrotec.plugable.api.game.model.BundleInfo dyBundleInfo : dyBundleList.bundleList) {
                // A null element becomes a null entry, since switchToBundleInfo returns null for
                // null, so the new list keeps the source's size and order. switchToGiftList
                // handles this differently and drops nulls.
                bundleList.bundleList.add(switchToBundleInfo(dyBundleInfo));
            }
        }
        return bundleList;
    }

    /**
     * Copies id, name and description, then rebuilds the price and product arrays element by
     * element.
     */
    public static BundleInfo switchToBundleInfo(com.elrotec.plugable.api.game.model.BundleInfo dyBundleInfo) {
        if (dyBundleInfo == null) {return null;}
        BundleInfo mBundleInfo = new BundleInfo();
        mBundleInfo.bundleId = dyBundleInfo.bundleId;
        mBundleInfo.bundleName = dyBundleInfo.bundleName;
        mBundleInfo.desc = dyBundleInfo.desc;
        // Only a non-null, non-empty array is rebuilt; otherwise price stays as the constructor
        // set it. A source array of length 2 gives a new Price array of length 2, and a null entry
        // stays null at its index.
        if (dyBundleInfo.price != null && dyBundleInfo.price.length > 0) {
            mBundleInfo.price = new Price[dyBundleInfo.price.length];
            for (int i = 0; i < dyBundleInfo.price.length; i++) {
                mBundleInfo.price[i] = switchToPrice(dyBundleInfo.price[i]);
            }
        }
        // Same rule as for price: a null or empty product array leaves the target field untouched,
        // and each slot at index i is converted with switchToProductInfo.
        if (dyBundleInfo.product != null && dyBundleInfo.product.length > 0) {
            mBundleInfo.product = new ProductInfo[dyBundleInfo.product.length];
            for (int i = 0; i < dyBundleInfo.product.length; i++) {
                mBundleInfo.product[i] = switchToProductInfo(dyBundleInfo.product[i]);
            }
        }
        return mBundleInfo;
    }

    /**
     * Copies five fields: auto-renew flag, charge mode, currency, price and price object id.
     */
    public static Price switchToPrice(com.elrotec.plugable.api.game.model.Price dyPrice) {
        if (dyPrice == null) {return null;}
        Price price = new Price();
        price.autoRenew = dyPrice.autoRenew;
        price.chargeMode = dyPrice.chargeMode;
        price.currency = dyPrice.currency;
        price.price = dyPrice.price;
        price.priceObjId = dyPrice.priceObjId;
        return price;
    }

    /**
     * Copies ten fields, including orignPrice and salePrice, both taken as they stand without
     * conversion.
     */
    public static ProductInfo switchToProductInfo(com.elrotec.plugable.api.game.model.ProductInfo dyProductInfo) {
        if (dyProductInfo == null) {return null;}
        ProductInfo productInfo = new ProductInfo();
        productInfo.cateId = dyProductInfo.cateId;
        productInfo.checkSum = dyProductInfo.checkSum;
        productInfo.desc = dyProductInfo.desc;
        productInfo.orignPrice = dyProductInfo.orignPrice;
        productInfo.picUrl = dyProductInfo.picUrl;
        productInfo.productName = dyProductInfo.productName;
        productInfo.salePrice = dyProductInfo.salePrice;
        productInfo.unit = dyProductInfo.unit;
        productInfo.payDesc = dyProductInfo.payDesc;
        productInfo.productId = dyProductInfo.productId;
        return productInfo;
    }

    /**
     * Rebuilds only bundleList. No count field is copied in this method, in contrast with
     * switchToBundleList.
     */
    public static MyBundleList<MyBundleInfo> switchToMyBundleList(com.elrotec.plugable.api.game.model.MyBundleList<com.elrotec.plugable.api.game.model.MyBundleInfo> dyMyBundleList) {
        if (dyMyBundleList == null) {return null;}
        MyBundleList<MyBundleInfo> myBundleList = new MyBundleList<MyBundleInfo>();
        // Null and empty source lists both leave the target bundleList unset. Null elements are
        // kept as null entries, because switchToMyBundleInfo returns null for null.
        if (dyMyBundleList.bundleList != null && !dyMyBundleList.bundleList.isEmpty()) {
            myBundleList.bundleList = new ArrayList<MyBundleInfo>();
            for (com.elrotec.plugable.api.game.model.MyBundleInfo dyMyBundleInfo : dyMyBundleList.bundleList) {
                myBundleList.bundleList.add(switchToMyBundleInfo(dyMyBundleInfo));
            }
        }
        return myBundleList;
    }

    public static MyBundleInfo switchToMyBundleInfo(com.elrotec.plugable.api.game.model.MyBundleInfo dyMyBundleInfo) {
        if (dyMyBundleInfo == null) {return null;}
        MyBundleInfo myBundleInfo = new MyBundleInfo();
        // The nested bundle goes through switchToBundleInfo, so a null bundle stays null and its
        // price and product arrays are rebuilt rather than taken over.
        myBundleInfo.bundleInfo = switchToBundleInfo(dyMyBundleInfo.bundleInfo);
        myBundleInfo.status = dyMyBundleInfo.status;
        myBundleInfo.subExpireTime = dyMyBundleInfo.subExpireTime;
        myBundleInfo.subTime = dyMyBundleInfo.subTime;
        myBundleInfo.unSubTime = dyMyBundleInfo.unSubTime;
        return myBundleInfo;
    }

    /**
     * Copies six fields. price, price_amount and price_currency_code are passed through unchanged,
     * with no parsing or formatting.
     */
    public static SkuDetail switchToSkuDetail(com.elrotec.plugable.api.game.model.SkuDetail dySkuDetail) {
        if (dySkuDetail == null) {return null;}
        SkuDetail skuDetail = new SkuDetail();
        skuDetail.description = dySkuDetail.description;
        skuDetail.price = dySkuDetail.price;
        skuDetail.price_amount = dySkuDetail.price_amount;
        skuDetail.price_currency_code = dySkuDetail.price_currency_code;
        skuDetail.productId = dySkuDetail.productId;
        skuDetail.title = dySkuDetail.title;
        return skuDetail;
    }

    /**
     * Copies eight login fields through getters and setters. The mbundle value is handed over as
     * the same object.
     */
    public static LoginInfo switchToLoginInfo(com.elrotec.plugable.api.game.model.LoginInfo dyLoginInfo) {
        if (dyLoginInfo == null) {
            return null;
        }
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAccount(dyLoginInfo.getAccount());
        loginInfo.setExpires(dyLoginInfo.getExpires());
        loginInfo.setMbundle(dyLoginInfo.getMbundle());
        loginInfo.setToken(dyLoginInfo.getToken());
        loginInfo.setUserId(dyLoginInfo.getUserId());
        loginInfo.setVipPkgName(dyLoginInfo.getVipPkgName());
        loginInfo.setVipStatus(dyLoginInfo.getVipStatus());
        loginInfo.setVipType(dyLoginInfo.getVipType());
        return loginInfo;
    }

    /**
     * Copies seven public profile fields directly, including the three VIP fields.
     */
    public static UserProfile switchToUserProfile(com.elrotec.plugable.api.game.model.UserProfile dyUserProfile) {
        if (dyUserProfile == null) {
            return null;
        }
        UserProfile userProfile = new UserProfile();
        userProfile.accountName = dyUserProfile.accountName;
        userProfile.nickName = dyUserProfile.nickName;
        userProfile.portrait = dyUserProfile.portrait;
        userProfile.uid = dyUserProfile.uid;
        userProfile.vipPkgName = dyUserProfile.vipPkgName;
        userProfile.vipStatus = dyUserProfile.vipStatus;
        userProfile.vipType = dyUserProfile.vipType;
        return userProfile;
    }

    /**
     * The elements are android Bundle objects on both sides, so no element converter is involved.
     * The result gets a new ArrayList holding the same Bundle instances.
     */
    public static GiftList<Bundle> switchToGiftList(com.elrotec.plugable.api.game.model.GiftList<Bundle> dyGiftList) {
        if (dyGiftList == null) {return null;}
        GiftList<Bundle> giftList = new GiftList<Bundle>();
        giftList.totalCount = dyGiftList.totalCount;
        // A null or empty source list leaves giftList unset, while totalCount is still copied.
        if (dyGiftList.giftList != null && !dyGiftList.giftList.isEmpty()) {
            giftList.giftList = new ArrayList<Bundle>();
            for (Bundle gift:dyGiftList.giftList) {
                // Null gifts are skipped, so the result can be shorter than the source. A source
                // of [b1, null, b2] gives [b1, b2], and a source holding only nulls gives an empty
                // but non-null list, unlike an empty source.
                if (gift != null) {
                    giftList.giftList.add(gift);
                }
            }
        }
        return giftList;
    }

    /**
     * Copies totalCount, then converts each gift with switchToMyGiftInfo. Null elements stay as
     * null entries, so size and order match the source.
     */
    public static MyGiftList<MyGiftInfo> switchToMyGiftList(com.elrotec.plugable.api.game.model.MyGiftList<com.elrotec.plugable.api.game.model.MyGiftInfo> dyMyGiftList) {
        if (dyMyGiftList == null) {return null;}
        MyGiftList<MyGiftInfo> myGiftList = new MyGiftList<MyGiftInfo>();
        myGiftList.totalCount = dyMyGiftList.totalCount;
        if (dyMyGiftList.giftList != null && !dyMyGiftList.giftList.isEmpty()) {
            myGiftList.giftList = new ArrayList<MyGiftInfo>();
            for (com.elrotec.plugable.api.game.model.MyGiftInfo dyMyGiftInfo:dyMyGiftList.giftList) {
                myGiftList.giftList.add(switchToMyGiftInfo(dyMyGiftInfo));
            }
        }
        return myGiftList;
    }

    /**
     * Copies nine fields, among them expireTime, validTime, percent and type, all taken without
     * change.
     */
    public static MyGiftInfo switchToMyGiftInfo(com.elrotec.plugable.api.game.model.MyGiftInfo dyMyGiftInfo) {
        if (dyMyGiftInfo == null) {return null;}
        MyGiftInfo myGiftInfo = new MyGiftInfo();
        myGiftInfo.briefDesc = dyMyGiftInfo.briefDesc;
        myGiftInfo.detailDesc = dyMyGiftInfo.detailDesc;
        myGiftInfo.expireTime = dyMyGiftInfo.expireTime;
        myGiftInfo.giftId = dyMyGiftInfo.giftId;
        myGiftInfo.giftName = dyMyGiftInfo.giftName;
        myGiftInfo.percent = dyMyGiftInfo.percent;
        myGiftInfo.propertyId = dyMyGiftInfo.propertyId;
        myGiftInfo.type = dyMyGiftInfo.type;
        myGiftInfo.validTime = dyMyGiftInfo.validTime;
        return myGiftInfo;
    }

    /**
     * Translates between the two enums by constant name, not by ordinal, so their declaration
     * orders do not need to match. Null input gives NotLogin, which is why this converter never
     * returns null.
     */
    public static LoginStatus switchToLoginStatus(com.elrotec.plugable.api.game.model.LoginStatus dyLoginStatus) {
        if (dyLoginStatus == null) {return LoginStatus.NotLogin;}
        // Any model constant whose name is neither AccountLogin nor GuestLogin falls through to
        // NotLogin. For example, a model constant named GuestLogin maps to LoginStatus.GuestLogin,
        // and any other name maps to NotLogin.
        String name = dyLoginStatus.name();
        if (name.equals(LoginStatus.AccountLogin.name())) {
            return LoginStatus.AccountLogin;
        } else if (name.equals(LoginStatus.GuestLogin.name())) {
            return LoginStatus.GuestLogin;
        } else {
            return LoginStatus.NotLogin;
        }
    }
}
