/*
 * Styles the four views of one rank display so that list rows and the self-rank panel look the
 * same. The rank value alone picks the avatar border colour, the corner badge, the title
 * background and the text.
 */
package com.zennono.hula.ranking;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.StringUtils;

public class RankingViews {
    /**
     * Rank 0 means unranked and shows "-". Ranks 1–3 get their own border colour, corner badge and
     * title image. Any other value, including negatives, gets the plain style. For example, rank 7
     * shows the formatted text for 7 on ranking_top_background, with no badge.
     */
    public static void setRanking2(RoundedImageView imgAvatarView, ImageView rankCorner, ImageView itemTitleMarkView, TextView itemTitleView, int rank) {
        switch (rank) {
            // The badge and title image are hidden, and the dash replaces a number.
            case 0:
                imgAvatarView.setBorderColorId(R.color.colorOtherHead);
                rankCorner.setVisibility(View.GONE);
                itemTitleMarkView.setVisibility(View.GONE);
                itemTitleView.setBackgroundResource(R.drawable.ranking_top_background);
                itemTitleView.setText("-");
                break;
            case 1:
                imgAvatarView.setBorderColorId(R.color.colorFirstHead);
                rankCorner.setVisibility(View.VISIBLE);
                rankCorner.setImageResource(R.drawable.gift_ranking_first_mark);
                itemTitleMarkView.setVisibility(View.VISIBLE);
                itemTitleMarkView.setImageResource(R.drawable.ranking_title_background);
                // A transparent background lets the title image behind the text show through.
                itemTitleView.setBackgroundResource(R.color.transparent);
                itemTitleView.setText(StringUtils.format(R.string.ranking_index, rank));
                break;
            case 2:
                imgAvatarView.setBorderColorId(R.color.colorSecondHead);
                rankCorner.setVisibility(View.VISIBLE);
                rankCorner.setImageResource(R.drawable.gift_ranking_second_mark);
                itemTitleMarkView.setVisibility(View.VISIBLE);
                itemTitleMarkView.setImageResource(R.drawable.ranking_title_background2);
                itemTitleView.setBackgroundResource(R.color.transparent);
                itemTitleView.setText(StringUtils.format(R.string.ranking_index, rank));
                break;
            case 3:
                imgAvatarView.setBorderColorId(R.color.colorThirdHead);
                rankCorner.setVisibility(View.VISIBLE);
                rankCorner.setImageResource(R.drawable.gift_ranking_third_mark);
                itemTitleMarkView.setVisibility(View.VISIBLE);
                itemTitleMarkView.setImageResource(R.drawable.ranking_title_background3);
                itemTitleView.setBackgroundResource(R.color.transparent);
                itemTitleView.setText(StringUtils.format(R.string.ranking_index, rank));
                break;
            // Every rank not matched above lands here, so ranks from 4 upward and any negative
            // value get the plain look with a formatted number.
            default:
                imgAvatarView.setBorderColorId(R.color.colorOtherHead);
                rankCorner.setVisibility(View.GONE);
                itemTitleMarkView.setVisibility(View.GONE);
                itemTitleView.setBackgroundResource(R.drawable.ranking_top_background);
                itemTitleView.setText(StringUtils.format(R.string.ranking_index, rank));
                break;
        }
    }
}
