package android.support.transition;

public final class R {

    public static final class id {
        public final static int action_container = 2131296270;
        public final static int action_divider = 2131296272;
        public final static int action_image = 2131296273;
        public final static int action_text = 2131296279;
        public final static int actions = 2131296280;
        public final static int async = 2131296307;
        public final static int blocking = 2131296315;
        public final static int chronometer = 2131296331;
        public final static int forever = 2131296393;
        public final static int ghost_view = 2131296396;
        public final static int icon = 2131296405;
        public final static int icon_group = 2131296406;
        public final static int info = 2131296411;
        public final static int italic = 2131296417;
        public final static int line1 = 2131296438;
        public final static int line3 = 2131296439;
        public final static int normal = 2131296497;
        public final static int notification_background = 2131296498;
        public final static int notification_main_column = 2131296499;
        public final static int notification_main_column_container = 2131296500;
        public final static int parent_matrix = 2131296507;
        public final static int right_icon = 2131296518;
        public final static int right_side = 2131296519;
        public final static int save_image_matrix = 2131296523;
        public final static int save_non_transition_alpha;
        public final static int save_scale_type = 2131296525;
        public final static int tag_transition_group = 2131296593;
        public final static int text = 2131296595;
        public final static int text2 = 2131296596;
        public final static int time = 2131296604;
        public final static int title = 2131296605;
        public final static int transition_current_scene;
        public final static int transition_layout_save;
        public final static int transition_position = 2131296617;
        public final static int transition_scene_layoutid_cache = 2131296618;
        public final static int transition_transform = 2131296619;

        // Assigned here rather than inline, so these are not compile-time constants
        static {
            save_non_transition_alpha = 2131296524;
            transition_current_scene = 2131296615;
            transition_layout_save = 2131296616;
        }
    }
}
