/*
 * Shows a modal list of 26 extra image effects, each a preview image with a label, and returns the
 * one the user taps to the activity that started it. onCreate sets the layout, and initViews then
 * looks up each item container, fills in its label and preview, and registers this activity as its
 * click listener. onClick maps the tapped container's id to an AdditionalFilter constant and
 * stores that constant's ordinal. returnSelectedEffect then sends the ordinal back as the
 * "additional_id" extra with RESULT_OK and finishes. The close button finishes without setting a
 * result.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ymst.android.sylalix.model.AdditionalEffect.AdditionalFilter;

/**
 * 追加エフェクトのリストを表示するアクティビティ。
 */
public class AdditionalEffectsActivity extends FxBaseActivity implements View.OnClickListener {

    /** 閉じるボタン。 */
    private LinearLayout closeButton;

    /** 円形魚眼アイテム。 */
    private LinearLayout fisheyeCircularItem;

    /** 全体魚眼アイテム。 */
    private LinearLayout fisheyeFullFrameItem;

    /** 左対称アイテム。 */
    private LinearLayout symmetricLeftItem;

    /** 右対称アイテム。 */
    private LinearLayout symmetricRightItem;

    /** 上対称アイテム。 */
    private LinearLayout symmetricTopItem;

    /** 下対称アイテム。 */
    private LinearLayout symmetricBottomItem;

    /** 左上対称アイテム。 */
    private LinearLayout symmetricTopLeftItem;

    /** 右上対称アイテム。 */
    private LinearLayout symmetricTopRightItem;

    /** 左下対称アイテム。 */
    private LinearLayout symmetricBottomLeftItem;

    /** 右下対称アイテム。 */
    private LinearLayout symmetricBottomRightItem;

    /** アンディー・ワーホル風アイテム。 */
    private LinearLayout warholItem;

    /** マゼンタアイテム。 */
    private LinearLayout magentaItem;

    /** 雨アイテム。 */
    private LinearLayout rainyItem;

    /** クロスプロセス・緑アイテム。 */
    private LinearLayout xGreenItem;

    /** ドリーミー・ブルーアイテム。 */
    private LinearLayout dreamyItem;

    /** レトロアイテム。 */
    private LinearLayout retroItem;

    /** 高コントラストアイテム。 */
    private LinearLayout highContrastItem;

    /** ブルートーンアイテム。 */
    private LinearLayout blueToneItem;

    /** アクアアイテム。 */
    private LinearLayout aquaItem;

    /** プラネットアイテム。 */
    private LinearLayout planetItem;

    /** 水滴アイテム。 */
    private LinearLayout waterDropItem;

    /** クロススクリーンアイテム。 */
    private LinearLayout crossScreenItem;

    /** 赤色アイテム。 */
    private LinearLayout redColorItem;

    /** 空色アイテム。 */
    private LinearLayout skyColorItem;

    /** ツリーカラーアイテム。 */
    private LinearLayout treeColorItem;

    /** ねじりアイテム。 */
    private LinearLayout twistedItem;

    /**
     * Ordinal of the chosen AdditionalFilter constant, sent back as the result. It stays 0 until
     * onClick assigns it. Every item case assigns it right before calling returnSelectedEffect,
     * and only onClick calls that method, so a click never returns the initial value.
     */
    private int selectedEffect = 0;

    /**
     * コンテンツのレイアウトを構築及び設定します。
     */
    private void initViews() {
        // アクションバー
        LinearLayout actionBar = (LinearLayout) findViewById(R.id.additional_effects_action_bar);
        // The close control is looked up inside the action bar view, not the whole window, so its
        // id is resolved within that bar. The same id is the first case in onClick.
        closeButton = (LinearLayout) actionBar.findViewById(R.id.dark_action_bar_modal_close_block_right);
        closeButton.setOnClickListener(this);
        // 円形魚眼
        fisheyeCircularItem = (LinearLayout) findViewById(R.id.additional_effects_item_fisheye_circular);
        // Every item is set up in the same three steps. First it is registered for clicks on its
        // container. Then it gets the label and preview held under the shared child ids
        // additional_effects_item_text and additional_effects_item_image. The lookups are scoped
        // to the container because every item reuses those two ids, and a window-wide findViewById
        // would only reach the first match.
        fisheyeCircularItem.setOnClickListener(this);
        ((TextView) fisheyeCircularItem.findViewById(R.id.additional_effects_item_text))
            .setText(R.string.filter_name_lens_fisheye_circular);
        ((ImageView) fisheyeCircularItem.findViewById(R.id.additional_effects_item_image))
            .setImageResource(R.drawable.effect_preview_fisheye_circular);
        // 全体魚眼
        fisheyeFullFrameItem = (LinearLayout) findViewById(R.id.additional_effects_item_fisheye_fullframe);
        // The full-frame fisheye item reports LENS_FULL_FRAME in onClick, and the circular one
        // above reports LENS_CIRCULAR.
        fisheyeFullFrameItem.setOnClickListener(this);
        ((TextView) fisheyeFullFrameItem.findViewById(R.id.additional_effects_item_text))
            .setText(R.string.filter_name_lens_fisheye_fullframe);
        ((ImageView) fisheyeFullFrameItem.findViewById(R.id.additional_effects_item_image))
            .setImageResource(R.drawable.effect_preview_fisheye_full_frame);
        // 左対称
        symmetricLeftItem = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_left);
        // Each of the eight symmetric items is paired in onClick with the SYMMETRIC_ constant of
        // the same position (LEFT, RIGHT, TOP, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT,
        // BOTTOM_RIGHT). The bottom-left and bottom-right items are set up further down.
        symmetricLeftItem.setOnClickListener(this);
        ((TextView) symmetricLeftItem.findViewById(R.id.additional_effects_item_text))
            .setText(R.string.filter_name_lens_symmmetric_vertical);
        ((ImageView) symmetricLeftItem.findViewById(R.id.additional_effects_item_image))
            .setImageResource(R.drawable.effect_preview_symmetric_left);
        // 右対称
        symmetricRightItem = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_right);
        symmetricRightItem.setOnClickListener(this);
        ((TextView) symmetricRightItem.findViewById(R.id.additional_effects_item_text))
            .setText(R.string.filter_name_lens_symmmetric_vertical_invert);
        ((ImageView) symmetricRightItem.findViewById(R.id.additional_effects_item_image))
            .setImageResource(R.drawable.effect_preview_symmetric_right);
        // 上対称
        symmetricTopItem = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_top);
        symmetricTopItem.setOnClickListener(this);
        ((TextView) symmetricTopItem.findViewById(R.id.additional_effects_item_text))
            .setText(R.string.filter_name_lens_symmmetric_horizontal);
        ((ImageView) symmetricTopItem.findViewById(R.id.additional_effects_item_image))
            .setImageResource(R.drawable.effect_preview_symmetric_top);
        // 下対称
        symmetricBottomItem = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_bottom);
        symmetricBottomItem.setOnClickListener(this);
        ((TextView) symmetricBottomItem.findViewById(R.id.additional_effects_item_text))
            .setText(R.string.filter_name_lens_symmmetric_horizontal_invert);
        ((ImageView) symmetricBottomItem.findViewById(R.id.additional_effects_item_image))
            .setImageResource(R.drawable.effect_preview_symmetric_bottom);
        // 左上対称
        symmetricTopLeftItem = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_topleft);
        symmetricTopLeftItem.setOnClickListener(this);
        ((TextView) symmetricTopLeftItem.findViewById(R.id.additional_effects_item_text))
            .setText(R.string.filter_name_lens_symmmetric_multi);
        ((ImageView) symmetricTopLeftItem.findViewById(R.id.additional_effects_item_image))
            .setImageResource(R.drawable.effect_preview_symmetric_top_left);
        // 右上対称
        symmetricTopRightItem = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_topright);
        symmetricTopRightItem.setOnClickListener(this);
        ((TextView) symmetricTopRightItem.findViewById(R.id.additional_effects_item_text))
            .setText(R.string.filter_name_lens_symmmetric_multi_invert);
        ((ImageView) symmetricTopRightItem.findViewById(R.id.additional_effects_item_image))
            .setImageResource(R.drawable.effect_preview_symmetric_top_right);
        // アンディー・ワーホル風
        warholItem = (LinearLayout) findViewById(R.id.additional_effects_item_warhol);
        // Clicking this item returns the ordinal of POSTER_WARHOL.
        warholItem.setOnClickListener(this);
        ((TextView) warholItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_poster_warhol);
        ((ImageView) warholItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_andy_warhol);
        // Magenta
        magentaItem = (LinearLayout) findViewById(R.id.additional_effects_item_magenta);
        // The label and the reported filter are set independently: the label comes from a string
        // resource here, and the filter from the switch in onClick. For this item the label is
        // filter_name_toycam_magenta and the result is INTEGRATED_MAGENTA.
        magentaItem.setOnClickListener(this);
        ((TextView) magentaItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_toycam_magenta);
        ((ImageView) magentaItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_magenta);
        // 雨
        rainyItem = (LinearLayout) findViewById(R.id.additional_effects_item_rainy);
        // Reports INSTANT_RAINY.
        rainyItem.setOnClickListener(this);
        ((TextView) rainyItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_instant_rainy);
        ((ImageView) rainyItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_rainy);
        // 緑
        xGreenItem = (LinearLayout) findViewById(R.id.additional_effects_item_xgreen);
        // Reports TOYCAM_CP_GREEN.
        xGreenItem.setOnClickListener(this);
        ((TextView) xGreenItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_toycam_xpro_green);
        ((ImageView) xGreenItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_cross_process_green);
        // ドリーミー・ブルー
        dreamyItem = (LinearLayout) findViewById(R.id.additional_effects_item_dreamy);
        // Reports TOYCAM_DREAMY_BLUE.
        dreamyItem.setOnClickListener(this);
        ((TextView) dreamyItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_toycam_dreamy_blue);
        ((ImageView) dreamyItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_dreamy);
        // レトロ
        retroItem = (LinearLayout) findViewById(R.id.additional_effects_item_retro);
        // Reports TOYCAM_RETRO.
        retroItem.setOnClickListener(this);
        ((TextView) retroItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_toycam_retro);
        ((ImageView) retroItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_retro);
        // 高コントラスト
        highContrastItem = (LinearLayout) findViewById(R.id.additional_effects_item_highcon);
        // Reports TOYCAM_SUPER_HIGH_CON.
        highContrastItem.setOnClickListener(this);
        ((TextView) highContrastItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_toycam_highcon);
        ((ImageView) highContrastItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_high_contrast);
        // ブルートーン
        blueToneItem = (LinearLayout) findViewById(R.id.additional_effects_item_bluetone);
        // Reports TOYCAM_METAL. The constant name differs from the item name, so when renaming or
        // adding items, find pairings in onClick by layout id rather than by name.
        blueToneItem.setOnClickListener(this);
        ((TextView) blueToneItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_toycam_bluetone);
        ((ImageView) blueToneItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_bluetone);
        // 左下対称
        symmetricBottomLeftItem = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_bottomleft);
        // initViews only looks up views that setContentView already created and adds none. The
        // on-screen order therefore comes from the layout, and the order of these blocks has no
        // effect on it.
        symmetricBottomLeftItem.setOnClickListener(this);
        ((TextView) symmetricBottomLeftItem.findViewById(R.id.additional_effects_item_text))
            .setText(R.string.filter_name_lens_symmmetric_bottom_left);
        ((ImageView) symmetricBottomLeftItem.findViewById(R.id.additional_effects_item_image))
            .setImageResource(R.drawable.effect_preview_symmetric_bottom_left);
        // 右下対称
        symmetricBottomRightItem = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_bottomright);
        symmetricBottomRightItem.setOnClickListener(this);
        ((TextView) symmetricBottomRightItem.findViewById(R.id.additional_effects_item_text))
            .setText(R.string.filter_name_lens_symmmetric_bottom_right);
        ((ImageView) symmetricBottomRightItem.findViewById(R.id.additional_effects_item_image))
            .setImageResource(R.drawable.effect_preview_symmetric_bottom_right);
        // 水滴
        waterDropItem = (LinearLayout) findViewById(R.id.additional_effects_item_water_drop);
        // Reports INTEGRATED_WATERDROP.
        waterDropItem.setOnClickListener(this);
        ((TextView) waterDropItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_waterforall_waterdrop);
        ((ImageView) waterDropItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_waterdrop);
        // ねじり
        twistedItem = (LinearLayout) findViewById(R.id.additional_effects_item_twisted);
        // Reports INTEGRATED_TWISTED.
        twistedItem.setOnClickListener(this);
        ((TextView) twistedItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_happy_holidays_twisted);
        ((ImageView) twistedItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_twisted);
        // アクア
        aquaItem = (LinearLayout) findViewById(R.id.additional_effects_item_aqua);
        // Reports INTEGRATED_AQUA.
        aquaItem.setOnClickListener(this);
        ((TextView) aquaItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_waterforall_aqua);
        ((ImageView) aquaItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_aqua);
        // プラネット
        planetItem = (LinearLayout) findViewById(R.id.additional_effects_item_planet);
        // Reports INTEGRATED_PLANET.
        planetItem.setOnClickListener(this);
        ((TextView) planetItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_waterforall_planet);
        ((ImageView) planetItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_planet);
        // クロススクリーン
        crossScreenItem = (LinearLayout) findViewById(R.id.additional_effects_item_crossscreen);
        // Reports INTEGRATED_CROSS_SCREEN.
        crossScreenItem.setOnClickListener(this);
        ((TextView) crossScreenItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_happy_holidays_corssscreen);
        ((ImageView) crossScreenItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_cross_screen);
        // 赤色
        redColorItem = (LinearLayout) findViewById(R.id.additional_effects_item_redcolor);
        // This item and the next two report INTEGRATED_RED_COLOR, INTEGRATED_SKY_COLOR and
        // INTEGRATED_TREE_COLOR in that order.
        redColorItem.setOnClickListener(this);
        ((TextView) redColorItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_happy_holidays_redcolor);
        ((ImageView) redColorItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_red_color);
        // 空色
        skyColorItem = (LinearLayout) findViewById(R.id.additional_effects_item_skycolor);
        skyColorItem.setOnClickListener(this);
        ((TextView) skyColorItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_happy_holidays_skycolor);
        ((ImageView) skyColorItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_sky_color);
        // ツリーカラー
        treeColorItem = (LinearLayout) findViewById(R.id.additional_effects_item_treecolor);
        treeColorItem.setOnClickListener(this);
        ((TextView) treeColorItem.findViewById(R.id.additional_effects_item_text)).setText(R.string.filter_name_happy_holidays_treecolor);
        ((ImageView) treeColorItem.findViewById(R.id.additional_effects_item_image)).setImageResource(R.drawable.effect_preview_tree_color);
    }

    /**
     * アクティビティを終了し、呼び出し元に結果を戻す。
     */
    private void returnSelectedEffect() {
        // The result intent has no target. It only carries the extra back to the caller of
        // startActivityForResult.
        Intent intent = new Intent();
        // The value is an enum ordinal, not a name. If AdditionalFilter constants are reordered or
        // one is inserted, the same item returns a different number, so whoever reads
        // "additional_id" must use the same enum order. For example, a constant declared first in
        // the enum is sent as 0.
        intent.putExtra("additional_id", selectedEffect);
        // The result must be set before finish; the caller then receives RESULT_OK and this intent
        // in onActivityResult.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked container, since one listener serves the close
        // button and all 26 items. Each item case stores its filter's ordinal and ends the
        // activity with it.
        switch (view.getId()) {
            case R.id.dark_action_bar_modal_close_block_right: {
                // Finishing without setResult leaves the platform default, RESULT_CANCELED with no
                // data, so the caller can tell a close from a selection.
                finish();
                break;
            }

            case R.id.additional_effects_item_rainy: {
                selectedEffect = AdditionalFilter.INSTANT_RAINY.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_retro: {
                selectedEffect = AdditionalFilter.TOYCAM_RETRO.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_dreamy: {
                selectedEffect = AdditionalFilter.TOYCAM_DREAMY_BLUE.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_magenta: {
                selectedEffect = AdditionalFilter.INTEGRATED_MAGENTA.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_aqua: {
                selectedEffect = AdditionalFilter.INTEGRATED_AQUA.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_xgreen: {
                selectedEffect = AdditionalFilter.TOYCAM_CP_GREEN.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_highcon: {
                selectedEffect = AdditionalFilter.TOYCAM_SUPER_HIGH_CON.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_bluetone: {
                // The id-to-filter pairing exists only in this switch. An item added in initViews
                // also needs a case here, or its clicks fall through to default.
                selectedEffect = AdditionalFilter.TOYCAM_METAL.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_redcolor: {
                selectedEffect = AdditionalFilter.INTEGRATED_RED_COLOR.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_skycolor: {
                selectedEffect = AdditionalFilter.INTEGRATED_SKY_COLOR.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_treecolor: {
                selectedEffect = AdditionalFilter.INTEGRATED_TREE_COLOR.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_crossscreen: {
                selectedEffect = AdditionalFilter.INTEGRATED_CROSS_SCREEN.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_fisheye_circular: {
                selectedEffect = AdditionalFilter.LENS_CIRCULAR.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_fisheye_fullframe: {
                selectedEffect = AdditionalFilter.LENS_FULL_FRAME.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_water_drop: {
                selectedEffect = AdditionalFilter.INTEGRATED_WATERDROP.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_twisted: {
                selectedEffect = AdditionalFilter.INTEGRATED_TWISTED.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_planet: {
                selectedEffect = AdditionalFilter.INTEGRATED_PLANET.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_warhol: {
                selectedEffect = AdditionalFilter.POSTER_WARHOL.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_symmetric_left: {
                selectedEffect = AdditionalFilter.SYMMETRIC_LEFT.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_symmetric_right: {
                selectedEffect = AdditionalFilter.SYMMETRIC_RIGHT.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_symmetric_top: {
                selectedEffect = AdditionalFilter.SYMMETRIC_TOP.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_symmetric_bottom: {
                selectedEffect = AdditionalFilter.SYMMETRIC_BOTTOM.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_symmetric_topleft: {
                selectedEffect = AdditionalFilter.SYMMETRIC_TOP_LEFT.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_symmetric_topright: {
                selectedEffect = AdditionalFilter.SYMMETRIC_TOP_RIGHT.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_symmetric_bottomleft: {
                selectedEffect = AdditionalFilter.SYMMETRIC_BOTTOM_LEFT.ordinal();
                returnSelectedEffect();
                break;
            }
            case R.id.additional_effects_item_symmetric_bottomright: {
                selectedEffect = AdditionalFilter.SYMMETRIC_BOTTOM_RIGHT.ordinal();
                returnSelectedEffect();
                break;
            }
            // Every view registered in initViews has a case above. Any other id is ignored and the
            // activity stays open.
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews. findViewById only searches the content view, so
        // the lookups would otherwise return null and setOnClickListener would fail.
        setContentView(R.layout.additional_effects);
        initViews();
    }
}
