package com.sdk.commplatform.impl.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Bundle;

import com.elrotec.plugable.api.game.model.BundleInfo;
import com.elrotec.plugable.api.game.model.BundleList;
import com.elrotec.plugable.api.game.model.GiftList;
import com.elrotec.plugable.api.game.model.LoginInfo;
import com.elrotec.plugable.api.game.model.MyBundleInfo;
import com.elrotec.plugable.api.game.model.MyBundleList;
import com.elrotec.plugable.api.game.model.MyGiftInfo;
import com.elrotec.plugable.api.game.model.MyGiftList;
import com.elrotec.plugable.api.game.model.PayResult;
import com.elrotec.plugable.api.game.model.PaymentState;
import com.elrotec.plugable.api.game.model.Price;
import com.elrotec.plugable.api.game.model.ProductInfo;
import com.elrotec.plugable.api.game.model.SkuDetail;
import com.elrotec.plugable.api.game.model.UserProfile;
import com.sdk.commplatform.GameApp;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.QueryPayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * SwitchData's rules: each field crosses between the game's and the plug-in's type of a name,
 * null stays null (but a login status is NotLogin), gift lists drop null gifts while the other
 * lists and arrays keep nulls in place, and an empty list or array leaves the field unset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class SwitchDataTest {

    /**
     * Counts up across every fill of a test, so no two filled values are equal and a field carried
     * into the wrong field of the same type shows as a mismatch.
     */
    private int next;

    @Test
    public void everyFieldCrossesToTheTypeOfTheSameName() throws Exception {
        AppInfo appInfo = fill(new AppInfo());
        // fill leaves a Context unset, so the application is given here; the converted ctx must
        // then equal this same object.
        appInfo.ctx = RuntimeEnvironment.getApplication();
        assertCarried(appInfo, SwitchData.switchAppInfo(appInfo));
        Payment payment = fill(new Payment());
        assertCarried(payment, SwitchData.switchToDyPayment(payment));
        QueryPayment queryPayment = fill(new QueryPayment());
        assertCarried(queryPayment, SwitchData.switchToDyQueryPayment(queryPayment));

        PayResult payResult = fill(new PayResult());
        assertCarried(payResult, SwitchData.switchToPayResult(payResult));
        PaymentState paymentState = fill(new PaymentState());
        assertCarried(paymentState, SwitchData.switchToPaymentState(paymentState));
        LoginInfo loginInfo = fill(new LoginInfo());
        assertCarried(loginInfo, SwitchData.switchToLoginInfo(loginInfo));
        UserProfile userProfile = fill(new UserProfile());
        assertCarried(userProfile, SwitchData.switchToUserProfile(userProfile));
        SkuDetail skuDetail = fill(new SkuDetail());
        assertCarried(skuDetail, SwitchData.switchToSkuDetail(skuDetail));
        MyGiftInfo myGiftInfo = fill(new MyGiftInfo());
        assertCarried(myGiftInfo, SwitchData.switchToMyGiftInfo(myGiftInfo));
        Price price = fill(new Price());
        assertCarried(price, SwitchData.switchToPrice(price));
        ProductInfo productInfo = fill(new ProductInfo());
        assertCarried(productInfo, SwitchData.switchToProductInfo(productInfo));
        BundleInfo bundleInfo = fill(new BundleInfo());
        assertCarried(bundleInfo, SwitchData.switchToBundleInfo(bundleInfo));
        MyBundleInfo myBundleInfo = fill(new MyBundleInfo());
        // fill gives nested model types no value; this one is filled on its own so assertCarried
        // has a non-null nested object to walk into.
        myBundleInfo.bundleInfo = fill(new BundleInfo());
        assertCarried(myBundleInfo, SwitchData.switchToMyBundleInfo(myBundleInfo));
    }

    @Test
    public void nullStaysNullButALoginStatusIsNotLogin() {
        assertNull(SwitchData.switchAppInfo(null));
        assertNull(SwitchData.switchToDyPayment(null));
        assertNull(SwitchData.switchToPayResult(null));
        assertNull(SwitchData.switchToPaymentState(null));
        assertNull(SwitchData.switchToLoginInfo(null));
        assertNull(SwitchData.switchToBundleList(null));
        assertNull(SwitchData.switchToGiftList(null));
        assertNull(SwitchData.switchToMyGiftList(null));
        // A null login status is the one null input that does not give null.
        assertEquals(LoginStatus.NotLogin, SwitchData.switchToLoginStatus(null));
        for (com.elrotec.plugable.api.game.model.LoginStatus status
                : com.elrotec.plugable.api.game.model.LoginStatus.values()) {
            // Statuses are matched by constant name, so every plug-in status needs a game status
            // of the same name.
            assertEquals(status.name(), SwitchData.switchToLoginStatus(status).name());
        }
    }

    @Test
    public void giftListsDropNullGiftsAndKeepTheSameBundles() {
        Bundle first = new Bundle();
        Bundle second = new Bundle();
        GiftList<Bundle> gifts = new GiftList<>();
        gifts.totalCount = 10;
        gifts.giftList = new ArrayList<>(Arrays.asList(first, null, second));
        com.sdk.commplatform.entry.GiftList<Bundle> converted = SwitchData.switchToGiftList(gifts);
        assertEquals(10, converted.totalCount);
        assertEquals(2, converted.giftList.size());
        // assertSame: the Bundles are passed over as they are, not copied.
        assertSame(first, converted.giftList.get(0));
        assertSame(second, converted.giftList.get(1));

        gifts.giftList = new ArrayList<>();
        // An empty gift list gives a null list, not an empty one.
        assertNull(SwitchData.switchToGiftList(gifts).giftList);
    }

    @Test
    public void otherListsAndArraysKeepNullsInPlaceAndEmptyOnesLeaveTheFieldUnset() {
        BundleInfo bundle = new BundleInfo();
        bundle.price = new Price[]{new Price(), null, new Price()};
        bundle.product = new ProductInfo[]{null, new ProductInfo()};
        BundleList<BundleInfo> bundles = new BundleList<>();
        bundles.totalCount = 7;
        bundles.bundleList = new ArrayList<>(Arrays.asList(bundle, null));
        com.sdk.commplatform.entry.BundleList<com.sdk.commplatform.entry.BundleInfo> converted =
                SwitchData.switchToBundleList(bundles);
        assertEquals(7, converted.totalCount);
        assertEquals(2, converted.bundleList.size());
        assertNull(converted.bundleList.get(1));
        com.sdk.commplatform.entry.BundleInfo convertedBundle = converted.bundleList.get(0);
        assertEquals(3, convertedBundle.price.length);
        assertNotNull(convertedBundle.price[0]);
        assertNull(convertedBundle.price[1]);
        assertNotNull(convertedBundle.price[2]);
        assertEquals(2, convertedBundle.product.length);
        assertNull(convertedBundle.product[0]);

        MyBundleList<MyBundleInfo> myBundles = new MyBundleList<>();
        myBundles.bundleList = new ArrayList<>(Arrays.asList(new MyBundleInfo(), null));
        com.sdk.commplatform.entry.MyBundleList<com.sdk.commplatform.entry.MyBundleInfo> convertedMine =
                SwitchData.switchToMyBundleList(myBundles);
        assertEquals(2, convertedMine.bundleList.size());
        // A null nested bundleInfo stays null in the converted entry.
        assertNull(convertedMine.bundleList.get(0).bundleInfo);
        assertNull(convertedMine.bundleList.get(1));

        MyGiftList<MyGiftInfo> myGifts = new MyGiftList<>();
        myGifts.totalCount = 4;
        myGifts.giftList = new ArrayList<>(Arrays.asList(null, new MyGiftInfo()));
        com.sdk.commplatform.entry.MyGiftList<com.sdk.commplatform.entry.MyGiftInfo> convertedGifts =
                SwitchData.switchToMyGiftList(myGifts);
        assertEquals(4, convertedGifts.totalCount);
        assertNull(convertedGifts.giftList.get(0));
        assertNotNull(convertedGifts.giftList.get(1));

        // Empty arrays and lists, unlike nulls inside them, leave the converted field null.
        bundle.price = new Price[0];
        bundle.product = new ProductInfo[0];
        assertNull(SwitchData.switchToBundleInfo(bundle).price);
        assertNull(SwitchData.switchToBundleInfo(bundle).product);
        bundles.bundleList = Collections.emptyList();
        assertNull(SwitchData.switchToBundleList(bundles).bundleList);
        myBundles.bundleList = Collections.emptyList();
        assertNull(SwitchData.switchToMyBundleList(myBundles).bundleList);
        myGifts.giftList = Collections.emptyList();
        assertNull(SwitchData.switchToMyGiftList(myGifts).giftList);
    }

    /**
     * Gives each setter and public field of a plain value type (text, number, flag, Bundle) a value
     * of its own.
     */
    private <T> T fill(T bean) throws Exception {
        for (Method method : bean.getClass().getMethods()) {
            // Only one-argument setters of a type valueOf knows get a value; the rest keep their
            // defaults.
            if (method.getName().startsWith("set") && method.getParameterTypes().length == 1) {
                Object value = valueOf(method.getParameterTypes()[0]);
                if (value != null) {
                    method.invoke(bean, value);
                }
            }
        }
        for (Field field : bean.getClass().getFields()) {
            Object value = valueOf(field.getType());
            // Static fields are skipped so that filling one bean leaves class-wide state alone.
            if (value != null && !Modifier.isStatic(field.getModifiers())) {
                field.set(bean, value);
            }
        }
        return bean;
    }

    private Object valueOf(Class<?> type) {
        // The counter moves even for types given no value, so values stay distinct but are not
        // consecutive.
        next++;
        // Three plain fields in a row get, say, "value 3", 4 and 5000L.
        if (type == String.class) return "value " + next;
        if (type == int.class) return next;
        if (type == long.class) return 1000L * next;
        // Every flag is true, so a flag left false is caught, but two flags swapped with each
        // other are not.
        if (type == boolean.class) return true;
        if (type == Bundle.class) return new Bundle();
        return null;
    }

    /**
     * Each getter and public field of the converted object holds what the source's of the same
     * name holds.
     */
    private static void assertCarried(Object source, Object converted) throws Exception {
        // Getters come from the converted class; a source without a getter of the same name fails
        // the test with NoSuchMethodException. Object's getClass is left out because the two
        // classes always differ.
        for (Method getter : converted.getClass().getMethods()) {
            if (getter.getName().startsWith("get") && getter.getParameterTypes().length == 0
                    && getter.getDeclaringClass() != Object.class) {
                Object expected = source.getClass().getMethod(getter.getName()).invoke(source);
                assertEquals(getter.getName(), expected, getter.invoke(converted));
            }
        }
        for (Field field : converted.getClass().getFields()) {
            // The source must have a public field of each name the converted class has, or
            // getField throws.
            Object expected = source.getClass().getField(field.getName()).get(source);
            if (field.getType().isArray()) {
                // Arrays are compared element by element with equals.
                assertArrayEquals(field.getName(), (Object[]) expected, (Object[]) field.get(converted));
            } else if (expected != null && field.getType().getName().startsWith("com.")) {
                assertCarried(expected, field.get(converted));
            } else {
                assertEquals(field.getName(), expected, field.get(converted));
            }
        }
    }
}
