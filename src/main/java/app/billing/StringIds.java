/*
 * Collects string resource ids for the billing code as int constants. Most are fixed literals, and
 * two are linked to the app's generated R class.
 */
package app.billing;

import com.snap.hi.translator.R;

public final class StringIds {

    /**
     * The abc_ entries are literals, so they keep these exact values whatever the generated
     * resource table assigns.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;


    /**
     * These button label ids for dialogs are literals, like the entries above.
     */
    public static final int action_negative_button = 2131820573;
    public static final int action_positive_button = 2131820574;


    //-----------------------------------------------------------------------------通用字符串
    public static final int hint_google_purchase_message = R.string.hint_google_purchase_message;
    /**
     * This literal sits between the two R-linked purchase strings. Only the R-linked ones follow
     * the resource table when it is regenerated.
     */
    public static final int hint_login_more_account = 2131820653;

    public static final int label_google_purchase_title = R.string.label_google_purchase_title;

    /**
     * These last two are fixed literals as well, so they must be checked by hand against the built
     * resources.
     */
    public static final int search_menu_title = 2131820767;

    public static final int status_bar_notification_info_overflow = 2131820782;
}
