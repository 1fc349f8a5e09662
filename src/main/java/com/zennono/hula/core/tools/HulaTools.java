/*
 * Static helpers that fill profile and shop views from numeric codes and JSON: gender and VIP
 * icons and labels, an age badge, rewards and prices in gold or diamonds, plus cover caching, file
 * Uri creation and nickname joining. Gender codes use 1 for male and 2 for female; currency types
 * use 1 for gold and 2 for diamonds. Several setters leave a view unchanged for unknown codes, so
 * a recycled view can keep older content.
 */
package com.zennono.hula.core.tools;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.R;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.cache.DiskManager;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class HulaTools {

	public static void clearDrawables(TextView textView) {
		// A resource id of 0 means no drawable, so all four relative sides are cleared.
		textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
	}

	public static void setDrawableStart(TextView textView, int resId, int dpPadding) {
		// The padding is given in dp and converted to pixels; the call below also removes any
		// drawable on the other sides.
		textView.setCompoundDrawablePadding(ScreenUtils.dipToPx(textView.getContext(), dpPadding));
		textView.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public static void setDrawableEnd(TextView textView, int resId, int dpPadding) {
		textView.setCompoundDrawablePadding(ScreenUtils.dipToPx(textView.getContext(), dpPadding));
		textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resId, 0);
	}

	/**
	 * 设置用户性别图标
	 */
	public static void setUserGenderImage(ImageView iconGender, int sex) {
		// Showing the view again in the known cases matters because the default case hides it and
		// a reused view would otherwise stay hidden.
		switch (sex) {
			case 1:
				iconGender.setImageResource(R.drawable.gender_male);
				iconGender.setVisibility(View.VISIBLE);
				break;
			case 2:
				iconGender.setImageResource(R.drawable.gender_female);
				iconGender.setVisibility(View.VISIBLE);
				break;
			default:
				iconGender.setVisibility(View.GONE);
				break;
		}
	}

	public static void setUserGenderImage2(ImageView iconGender, int sex) {
		// Unlike the method above, this never hides the view; any code other than 1 shows the
		// female icon.
		switch (sex) {
			case 1:
				iconGender.setImageResource(R.drawable.icon_gender_male);
				break;
			case 2:
				iconGender.setImageResource(R.drawable.icon_gender_female);
				break;
			default:
				iconGender.setImageResource(R.drawable.icon_gender_female);
				break;
		}
	}

	public static void setGenderText(int sex, TextView textView) {
		// Only 0 and 3 clear the text; any other unknown code leaves the previous text in place.
		switch (sex) {
			case 1:
				textView.setText(R.string.gender_male);
				break;
			case 2:
				textView.setText(R.string.gender_female);
				break;
			case 0:
			case 3:
				textView.setText("");
				break;
			default:
				break;
		}
	}

	public static void setUserVipMedal(ImageView iconVip, int vip) {
		// Levels outside 1 to 3 leave the previous image untouched.
		switch (vip) {
			case 1:
				iconVip.setImageResource(R.drawable.icon_vip_medal_1);
				break;
			case 2:
				iconVip.setImageResource(R.drawable.icon_vip_medal_2);
				break;
			case 3:
				iconVip.setImageResource(R.drawable.icon_vip_medal_3);
				break;
		}
	}

	public static String getUserVipName(Context context, int vip) {
		String result = null;
		// Returns null for any level outside 1 to 3.
		switch (vip) {
			case 1:
				result = context.getString(R.string.vip_name_1);
				break;
			case 2:
				result = context.getString(R.string.vip_name_2);
				break;
			case 3:
				result = context.getString(R.string.vip_name_3);
				break;
		}
		return result;
	}

	public static void setUserVipName(TextView textView, int vip) {
		switch (vip) {
			case 1:
				textView.setText(R.string.vip_name_1);
				break;
			case 2:
				textView.setText(R.string.vip_name_2);
				break;
			case 3:
				textView.setText(R.string.vip_name_3);
				break;
			case 0:
			default:
				textView.setText("");
				break;
		}
	}

	/**
	 * 设置用户年龄背景 性别图标
	 */
	public static void setUserGenderAge(TextView textView, UserObject user) {
		// The badge is shown only when age is positive: with age 0 it is hidden, either here or
		// after styling below. Any sex other than 1 gets the female styling.
		if (user.getAge() == 0 && user.getSex() == 0) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			if (user.getSex() == 1) {
				CompatUtils.setDrawableStart(textView.getContext(), R.drawable.gender_male, textView);
				textView.setBackgroundResource(R.drawable.gender_male_background);
			} else {
				CompatUtils.setDrawableStart(textView.getContext(), R.drawable.gender_female, textView);
				textView.setBackgroundResource(R.drawable.gender_female_background);
			}
			if (user.getAge() > 0) {
				textView.setText(String.valueOf(user.getAge()));
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}

	public static void setSignature(String signature, TextView textView) {
		if (signature != null) {
			// Strings longer than five characters keep their first six plus an ellipsis:
			// "abcdefgh" becomes "abcdef...", and a six-character string only gains the ellipsis.
			// Null is passed through unchanged.
			if (signature.length() > 5) {
				signature = signature.substring(0, 6) + "...";
			}
		}
		textView.setText(signature);
	}

	public static String getUserCover(int uid) {
		// The signed-in user's cover comes from the stored dynamic JSON; other users' covers come
		// from the disk cache under "cover" plus the uid, for example "cover42".
		if (uid == AppData.getUid()) {
			JSONObject dynamic = UserSetting.getDynamic();
			return dynamic != null ? dynamic.optString("cover") : null;
		}
		return DiskManager.get("cover" + uid);
	}

	public static void setUserCover(int uid, String dynamic) {
		// For the signed-in user the whole dynamic string is stored; for others only its cover
		// field is cached, and empty or unparseable input caches null.
		if (uid == AppData.getUid()) {
			UserSetting.setDynamic(dynamic);
		} else {
			String cover = null;
			if (!StringUtils.isEmpty(dynamic)) {
				JSONObject jsonObject = JsonUtils.toJsonObj(dynamic);
				if (jsonObject != null) {
					cover = jsonObject.optString("cover");
				}
			}
			DiskManager.put("cover" + uid, cover);
		}
	}

	/**
	 * reward 奖励显示
	 */
	public static void setReward(ImageView iconCurrency, TextView textView, JSONObject reward) {
		// Diamond is checked before gold, so a reward holding both shows only diamonds; an empty,
		// null or currency-less reward clears both views.
		if (reward != null && reward.length() > 0) {
			if (reward.has("diamond")) {
				iconCurrency.setImageResource(R.drawable.icon_item_diamond);
				textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.colorDiamond));
				textView.setText(String.valueOf(reward.optInt("diamond")));
				return;
			} else if (reward.has("gold")) {
				iconCurrency.setImageResource(R.drawable.icon_item_gold);
				textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.colorGold));
				textView.setText(String.valueOf(reward.optInt("gold")));
				return;
			}
		}
		iconCurrency.setImageDrawable(null);
		textView.setText(null);
	}

	public static void setRewardExp(TextView textView, JSONObject reward) {
		if (reward != null && reward.has("exp")) {
			int exp = reward.optInt("exp");
			// Zero or negative experience clears the text as if absent.
			if (exp > 0) {
				textView.setText(String.valueOf(exp));
				return;
			}
		}
		textView.setText(null);
	}

	/**
	 * 设置item的价格显示 钻石 or 金币
	 */
	public static void setItemPrice(ImageView iconCurrency, TextView textView, String cost) {
		JSONObject pay = JsonUtils.parseJsonObj(cost);
		// Missing fields read as 0, and type 0 matches no currency, leaving the views unchanged.
		setItemPrice(iconCurrency, textView, pay.optInt("type"), pay.optInt("count"));
	}

	public static void setItemPrice(ImageView iconCurrency, TextView textView, int type, int count) {
		// Types other than 1 and 2 leave the icon, text and color as they were.
		switch (type) {
			case 1:
				iconCurrency.setImageResource(R.drawable.icon_item_gold);
				textView.setText(String.valueOf(count));
				textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.colorGold));
				break;
			case 2:
				iconCurrency.setImageResource(R.drawable.icon_item_diamond);
				textView.setText(String.valueOf(count));
				textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.colorDiamond));
				break;
		}
	}

	public static int getTotalPrice(JSONObject cost, int num) {
		// Unit count times quantity: a count of 30 and num 4 give 120; a missing count gives 0.
		if (cost != null) {
			int c = cost.optInt("count");
			return c * num;
		}
		return 0;
	}

	public static String getCurrencyText(int type) {
		// Uses the same type codes as setItemPrice and returns null for any other value.
		switch (type) {
			case 1:
				return App.getContext().getString(R.string.gold);
			case 2:
				return App.getContext().getString(R.string.diamonds);
		}
		return null;
	}

	/**
	 * Android 7.0以上适配 得到文件的uri
	 */
	public static Uri getUri(Context context, String filePath) {
		File out = new File(filePath);
		// Before Android 7.0 a plain file Uri is returned; from 7.0 on a content Uri comes from
		// the FileProvider whose authority is the package name plus ".fileProvider", which must
		// match the provider declared in the manifest.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return Uri.fromFile(out);
		} else {
			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", out);
		}
	}

	public static String mergeNickname(String name, String explain) {
		// Chinese puts the explanation first with no space, so "Tom" and "X" give "XTom"; other
		// languages give "Tom X".
		if (Language.isChinese()) {
			return explain + name;
		} else {
			return name + " " + explain;
		}
	}
}
