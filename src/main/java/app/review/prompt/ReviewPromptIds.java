/*
 * Holds view ID ints for the review prompt layout and a table of other view ID constants. The five
 * review_prompt fields are blank finals copied from the app's generated R.id class in the static
 * initializer, so they follow each resource build. Every other field is a literal int fixed at
 * compile time. ReviewPromptBuilder reads only the five copied fields, through the layout lookups
 * in create.
 */
package app.review.prompt;

import com.snap.hi.translator.R;

public final class ReviewPromptIds {

    // Assigned in the static initializer below, so these are not compile-time constants.
    public static final int review_prompt_dialog_title;

    /**
     * Because it is set at run time, this ID and the other review_prompt fields cannot be used as
     * switch case labels.
     */
    public static final int review_prompt_dialog_message;

    public static final int review_prompt_positive;

    public static final int review_prompt_negative;

    public static final int review_prompt_neutral;

    /**
     * From here on the IDs are literal compile-time constants, and javac copies their values into
     * any class that reads them. Changing one therefore needs those classes recompiled as well.
     */
    public static final int action0 = 2131296311;

    public static final int action_bar = 2131296312;

    public static final int action_bar_activity_content = 2131296313;

    public static final int action_bar_container = 2131296314;

    public static final int action_bar_root = 2131296315;

    public static final int action_bar_spinner = 2131296316;

    public static final int action_bar_subtitle = 2131296317;

    public static final int action_bar_title = 2131296318;

    public static final int action_container = 2131296319;

    public static final int action_context_bar = 2131296320;

    public static final int action_divider = 2131296321;

    public static final int action_image = 2131296322;

    public static final int action_menu_divider = 2131296323;

    public static final int action_menu_presenter = 2131296324;

    public static final int action_mode_bar = 2131296325;

    public static final int action_mode_bar_stub = 2131296326;

    public static final int action_mode_close_button = 2131296327;

    public static final int action_text = 2131296329;

    public static final int actions = 2131296330;

    public static final int activity_chooser_view_content = 2131296331;

    /**
     * Values rise in step with the names' order but skip numbers, as from 2131296331 to
     * 2131296337, so no ID should be computed from another by adding an offset.
     */
    public static final int add = 2131296337;

    public static final int alertTitle = 2131296339;

    public static final int async = 2131296348;

    public static final int blocking = 2131296364;

    public static final int buttonPanel = 2131296411;

    public static final int cancel_action = 2131296424;

    public static final int checkbox = 2131296439;

    public static final int chronometer = 2131296446;

    public static final int contentPanel = 2131296463;

    public static final int custom = 2131296473;

    public static final int customPanel = 2131296474;

    public static final int decor_content_parent = 2131296482;

    public static final int default_activity_button = 2131296483;

    public static final int edit_query = 2131296516;

    public static final int end_padder = 2131296518;

    public static final int expand_activities_button = 2131296525;

    public static final int expanded_menu = 2131296526;

    public static final int forever = 2131296544;

    public static final int home = 2131296570;

    public static final int icon = 2131296579;

    public static final int icon_group = 2131296583;

    public static final int image = 2131296590;

    public static final int info = 2131296597;

    public static final int italic = 2131296602;

    public static final int line1 = 2131296625;

    public static final int line3 = 2131296626;

    public static final int listMode = 2131296628;

    public static final int list_item = 2131296630;

    public static final int media_actions = 2131296656;

    /**
     * A separate constant from review_prompt_dialog_message; create does not look up this ID.
     */
    public static final int message = 2131296661;

    public static final int multiply = 2131296697;

    public static final int none = 2131296716;

    public static final int normal = 2131296717;

    public static final int notification_background = 2131296718;

    public static final int notification_main_column = 2131296719;

    public static final int notification_main_column_container = 2131296720;

    public static final int parentPanel = 2131296733;

    public static final int progress_circular = 2131296767;

    public static final int progress_horizontal = 2131296769;

    public static final int radio = 2131296774;

    public static final int right_icon = 2131296796;

    public static final int right_side = 2131296797;

    public static final int screen = 2131296807;

    public static final int scrollIndicatorDown = 2131296809;

    public static final int scrollIndicatorUp = 2131296810;

    public static final int scrollView = 2131296811;

    public static final int search_badge = 2131296814;

    public static final int search_bar = 2131296815;

    public static final int search_button = 2131296816;

    public static final int search_close_btn = 2131296817;

    public static final int search_edit_frame = 2131296820;

    public static final int search_go_btn = 2131296822;

    public static final int search_mag_icon = 2131296824;

    public static final int search_plate = 2131296825;

    public static final int search_src_text = 2131296828;

    public static final int search_voice_btn = 2131296829;

    public static final int select_dialog_listview = 2131296832;

    public static final int shortcut = 2131296840;

    public static final int spacer = 2131296860;

    public static final int split_action_bar = 2131296862;

    public static final int src_atop = 2131296866;

    public static final int src_in = 2131296867;

    public static final int src_over = 2131296868;

    public static final int status_bar_latest_event_content = 2131296875;

    public static final int submenuarrow = 2131296880;

    public static final int submit_area = 2131296881;

    public static final int tabMode = 2131296885;

    public static final int text = 2131296909;

    public static final int text2 = 2131296911;

    public static final int textSpacerNoButtons = 2131296916;

    public static final int textSpacerNoTitle = 2131296917;

    public static final int time = 2131296933;

    /**
     * Not the prompt's title view; create finds the title through review_prompt_dialog_title
     * instead.
     */
    public static final int title = 2131296934;

    public static final int titleDividerNoCustom = 2131296935;

    public static final int title_template = 2131296936;

    public static final int topPanel = 2131296949;

    public static final int uniform = 2131296985;

    public static final int up = 2131296987;

    public static final int wrap_content = 2131297007;

    static {
        // Runs once when the class is initialized, before any other code can read these fields.
        // Assigning them in a different order than they are declared is harmless because each is
        // assigned exactly once.
        review_prompt_dialog_message = R.id.review_prompt_dialog_message;
        review_prompt_dialog_title = R.id.review_prompt_dialog_title;
        review_prompt_negative = R.id.review_prompt_negative;
        review_prompt_neutral = R.id.review_prompt_neutral;
        review_prompt_positive = R.id.review_prompt_positive;
    }

}
