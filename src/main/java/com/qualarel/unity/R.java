package com.qualarel.unity;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int ucrop_loader_circle_path = 0x7f010027;
        public static int ucrop_loader_circle_scale = 0x7f010028;
    }

    public static final class attr {
        private attr() {
        }

        public static int ucrop_artv_ratio_title = 0x7f0303f9;
        public static int ucrop_artv_ratio_x = 0x7f0303fa;
        public static int ucrop_artv_ratio_y = 0x7f0303fb;
        public static int ucrop_aspect_ratio_x = 0x7f0303fc;
        public static int ucrop_aspect_ratio_y = 0x7f0303fd;
        public static int ucrop_circle_dimmed_layer = 0x7f0303fe;
        public static int ucrop_dimmed_color = 0x7f0303ff;
        public static int ucrop_frame_color = 0x7f030400;
        public static int ucrop_frame_stroke_size = 0x7f030401;
        public static int ucrop_grid_color = 0x7f030402;
        public static int ucrop_grid_column_count = 0x7f030403;
        public static int ucrop_grid_row_count = 0x7f030404;
        public static int ucrop_grid_stroke_size = 0x7f030405;
        public static int ucrop_show_frame = 0x7f030406;
        public static int ucrop_show_grid = 0x7f030407;
        public static int ucrop_show_oval_crop_frame = 0x7f030408;
    }

    public static final class color {
        private color() {
        }

        public static int colorAccent = 0x7f050034;
        public static int colorPrimary = 0x7f050035;
        public static int colorPrimaryDark = 0x7f050036;
        public static int dialog_choose_icon_color = 0x7f050079;
        public static int dialog_choose_text_color = 0x7f05007a;
        public static int ucrop_color_active_aspect_ratio = 0x7f050167;
        public static int ucrop_color_active_controls_color = 0x7f050168;
        public static int ucrop_color_black = 0x7f050169;
        public static int ucrop_color_blaze_orange = 0x7f05016a;
        public static int ucrop_color_crop_background = 0x7f05016b;
        public static int ucrop_color_default_crop_frame = 0x7f05016c;
        public static int ucrop_color_default_crop_grid = 0x7f05016d;
        public static int ucrop_color_default_dimmed = 0x7f05016e;
        public static int ucrop_color_default_logo = 0x7f05016f;
        public static int ucrop_color_ebony_clay = 0x7f050170;
        public static int ucrop_color_heather = 0x7f050171;
        public static int ucrop_color_inactive_aspect_ratio = 0x7f050172;
        public static int ucrop_color_inactive_controls_color = 0x7f050173;
        public static int ucrop_color_progress_wheel_line = 0x7f050174;
        public static int ucrop_color_statusbar = 0x7f050175;
        public static int ucrop_color_toolbar = 0x7f050176;
        public static int ucrop_color_toolbar_widget = 0x7f050177;
        public static int ucrop_color_white = 0x7f050178;
        public static int ucrop_color_widget = 0x7f050179;
        public static int ucrop_color_widget_active = 0x7f05017a;
        public static int ucrop_color_widget_background = 0x7f05017b;
        public static int ucrop_color_widget_rotate_angle = 0x7f05017c;
        public static int ucrop_color_widget_rotate_mid_line = 0x7f05017d;
        public static int ucrop_color_widget_text = 0x7f05017e;
        public static int ucrop_scale_text_view_selector = 0x7f05017f;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int ucrop_default_crop_frame_stoke_width = 0x7f0601f9;
        public static int ucrop_default_crop_grid_stoke_width = 0x7f0601fa;
        public static int ucrop_default_crop_logo_size = 0x7f0601fb;
        public static int ucrop_default_crop_rect_corner_touch_area_line_length = 0x7f0601fc;
        public static int ucrop_default_crop_rect_corner_touch_threshold = 0x7f0601fd;
        public static int ucrop_default_crop_rect_min_size = 0x7f0601fe;
        public static int ucrop_height_crop_aspect_ratio_text = 0x7f0601ff;
        public static int ucrop_height_divider_shadow = 0x7f060200;
        public static int ucrop_height_horizontal_wheel_progress_line = 0x7f060201;
        public static int ucrop_height_wrapper_controls = 0x7f060202;
        public static int ucrop_height_wrapper_states = 0x7f060203;
        public static int ucrop_margin_horizontal_wheel_progress_line = 0x7f060204;
        public static int ucrop_margin_top_controls_text = 0x7f060205;
        public static int ucrop_margin_top_widget_text = 0x7f060206;
        public static int ucrop_padding_crop_frame = 0x7f060207;
        public static int ucrop_progress_size = 0x7f060208;
        public static int ucrop_size_dot_scale_text_view = 0x7f060209;
        public static int ucrop_size_wrapper_rotate_button = 0x7f06020a;
        public static int ucrop_text_size_controls_text = 0x7f06020b;
        public static int ucrop_text_size_widget_text = 0x7f06020c;
        public static int ucrop_width_horizontal_wheel_progress_line = 0x7f06020d;
        public static int ucrop_width_middle_wheel_progress_line = 0x7f06020e;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_github = 0x7f0700a4;
        public static int ic_launcher_foreground = 0x7f0700a6;
        public static int ic_photo_black_48dp = 0x7f0700ab;
        public static int ic_photo_camera_black_48dp = 0x7f0700ac;
        public static int ic_shutter = 0x7f0700ad;
        public static int ic_shutter_focused = 0x7f0700ae;
        public static int ic_shutter_normal = 0x7f0700af;
        public static int ic_shutter_pressed = 0x7f0700b0;
        public static int ilith_component_camera_switch_lens = 0x7f0700b1;
        public static int img_chat_btn_close = 0x7f0700b2;
        public static int img_chat_correct = 0x7f0700b3;
        public static int lilith_component_camera_flash_auto = 0x7f0700bb;
        public static int lilith_component_camera_flash_off = 0x7f0700bc;
        public static int lilith_component_camera_flash_on = 0x7f0700bd;
        public static int lilith_component_camera_grid_off = 0x7f0700be;
        public static int lilith_component_camera_grid_on = 0x7f0700bf;
        public static int lilith_component_camera_take_picture = 0x7f0700c0;
        public static int ucrop_crop = 0x7f07019e;
        public static int ucrop_ic_angle = 0x7f07019f;
        public static int ucrop_ic_crop = 0x7f0701a0;
        public static int ucrop_ic_crop_unselected = 0x7f0701a1;
        public static int ucrop_ic_cross = 0x7f0701a2;
        public static int ucrop_ic_done = 0x7f0701a3;
        public static int ucrop_ic_next = 0x7f0701a4;
        public static int ucrop_ic_reset = 0x7f0701a5;
        public static int ucrop_ic_rotate = 0x7f0701a6;
        public static int ucrop_ic_rotate_unselected = 0x7f0701a7;
        public static int ucrop_ic_scale = 0x7f0701a8;
        public static int ucrop_ic_scale_unselected = 0x7f0701a9;
        public static int ucrop_rotate = 0x7f0701aa;
        public static int ucrop_scale = 0x7f0701ab;
        public static int ucrop_shadow_upside = 0x7f0701ac;
        public static int ucrop_vector_ic_crop = 0x7f0701ad;
        public static int ucrop_vector_loader = 0x7f0701ae;
        public static int ucrop_vector_loader_animated = 0x7f0701af;
        public static int ucrop_wrapper_controls_shape = 0x7f0701b0;
    }

    public static final class id {
        private id() {
        }

        public static int action_camera_to_jpeg_viewer = 0x7f080042;
        public static int action_image_viewer_fragment_to_camera_fragment = 0x7f080047;
        public static int button_photo_cancel = 0x7f080097;
        public static int button_photo_ok = 0x7f080098;
        public static int camera_fragment = 0x7f08009b;
        public static int capture_button = 0x7f08009f;
        public static int controls_shadow = 0x7f0800e1;
        public static int controls_wrapper = 0x7f0800e2;
        public static int flash_button = 0x7f080141;
        public static int fragment_container = 0x7f08014a;
        public static int image_view_crop = 0x7f080173;
        public static int image_view_logo = 0x7f080174;
        public static int image_view_state_aspect_ratio = 0x7f080175;
        public static int image_view_state_rotate = 0x7f080176;
        public static int image_view_state_scale = 0x7f080177;
        public static int image_viewer_fragment = 0x7f080178;
        public static int img_photo = 0x7f08017b;
        public static int img_sidebar = 0x7f08017c;
        public static int layout_aspect_ratio = 0x7f08019c;
        public static int layout_rotate_wheel = 0x7f08019f;
        public static int layout_scale_wheel = 0x7f0801a0;
        public static int lytCameraPick = 0x7f0801cc;
        public static int lytGalleryPick = 0x7f0801cd;
        public static int menu_crop = 0x7f0801e7;
        public static int menu_loader = 0x7f0801ea;
        public static int nav_graph = 0x7f080215;
        public static int overlay = 0x7f080235;
        public static int rotate_scroll_wheel = 0x7f080288;
        public static int scale_scroll_wheel = 0x7f080291;
        public static int state_aspect_ratio = 0x7f0802d3;
        public static int state_rotate = 0x7f0802d4;
        public static int state_scale = 0x7f0802d5;
        public static int switch_camera_button = 0x7f0802e5;
        public static int text_view_crop = 0x7f080314;
        public static int text_view_rotate = 0x7f080315;
        public static int text_view_scale = 0x7f080316;
        public static int toolbar = 0x7f080329;
        public static int toolbar_title = 0x7f08032a;
        public static int ucrop = 0x7f08033b;
        public static int ucrop_frame = 0x7f08033c;
        public static int ucrop_photobox = 0x7f08033d;
        public static int view_finder = 0x7f080350;
        public static int view_overlay = 0x7f080353;
        public static int wrapper_controls = 0x7f080369;
        public static int wrapper_reset_rotate = 0x7f08036a;
        public static int wrapper_rotate_by_angle = 0x7f08036b;
        public static int wrapper_states = 0x7f08036c;
    }

    public static final class integer {
        private integer() {
        }

        public static int ucrop_progress_loading_anim_time = 0x7f090024;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_camera = 0x7f0b001c;
        public static int dialog_choose_app = 0x7f0b003a;
        public static int fragment_camera = 0x7f0b003c;
        public static int fragment_image_view = 0x7f0b003d;
        public static int ucrop2_activity_photobox = 0x7f0b00c9;
        public static int ucrop2_aspect_ratio = 0x7f0b00ca;
        public static int ucrop2_controls = 0x7f0b00cb;
        public static int ucrop2_fragment_photobox = 0x7f0b00cc;
        public static int ucrop2_layout_rotate_wheel = 0x7f0b00cd;
        public static int ucrop2_layout_scale_wheel = 0x7f0b00ce;
        public static int ucrop2_view = 0x7f0b00cf;
    }

    public static final class menu {
        private menu() {
        }

        public static int ucrop_menu_activity = 0x7f0c0002;
    }

    public static final class navigation {
        private navigation() {
        }

        public static int nav_graph = 0x7f0e0000;
    }

    public static final class string {
        private string() {
        }

        public static int action_cancel = 0x7f110021;
        public static int capture = 0x7f110029;
        public static int error_camera_app_not_found = 0x7f11005e;
        public static int error_failed_pick_gallery_image = 0x7f11005f;
        public static int error_failed_to_compress_image = 0x7f110060;
        public static int error_failed_to_create_camera_image_file = 0x7f110061;
        public static int error_failed_to_crop_image = 0x7f110062;
        public static int error_task_cancelled = 0x7f110064;
        public static int flash = 0x7f110077;
        public static int grid = 0x7f11007e;
        public static int image_picker_provider_authority_suffix = 0x7f110081;
        public static int permission_camera_denied = 0x7f110238;
        public static int switch_camera = 0x7f110286;
        public static int title_camera = 0x7f110288;
        public static int title_choose_image_provider = 0x7f110289;
        public static int title_gallery = 0x7f11028a;
        public static int ucrop_crop = 0x7f11028c;
        public static int ucrop_error_input_data_is_absent = 0x7f11028d;
        public static int ucrop_label_edit_photo = 0x7f11028e;
        public static int ucrop_label_original = 0x7f11028f;
        public static int ucrop_menu_crop = 0x7f110290;
        public static int ucrop_mutate_exception_hint = 0x7f110291;
        public static int ucrop_rotate = 0x7f110292;
        public static int ucrop_scale = 0x7f110293;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 0x7f120009;
        public static int CameraFullScreen = 0x7f1200ea;
        public static int Theme_Transparent_ImagePicker = 0x7f120215;
        public static int ucrop_ImageViewWidgetIcon = 0x7f120337;
        public static int ucrop_TextViewCropAspectRatio = 0x7f120338;
        public static int ucrop_TextViewWidget = 0x7f120339;
        public static int ucrop_TextViewWidgetText = 0x7f12033a;
        public static int ucrop_WrapperIconState = 0x7f12033b;
        public static int ucrop_WrapperRotateButton = 0x7f12033c;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] ucrop_AspectRatioTextView = {0x7f0303f9, 0x7f0303fa, 0x7f0303fb};
        public static int ucrop_AspectRatioTextView_ucrop_artv_ratio_title = 0;
        public static int ucrop_AspectRatioTextView_ucrop_artv_ratio_x = 1;
        public static int ucrop_AspectRatioTextView_ucrop_artv_ratio_y = 2;
        public static int[] ucrop_UCropView = {0x7f0303fc, 0x7f0303fd, 0x7f0303fe, 0x7f0303ff, 0x7f030400, 0x7f030401, 0x7f030402, 0x7f030403, 0x7f030404, 0x7f030405, 0x7f030406, 0x7f030407, 0x7f030408};
        public static int ucrop_UCropView_ucrop_aspect_ratio_x = 0;
        public static int ucrop_UCropView_ucrop_aspect_ratio_y = 1;
        public static int ucrop_UCropView_ucrop_circle_dimmed_layer = 2;
        public static int ucrop_UCropView_ucrop_dimmed_color = 3;
        public static int ucrop_UCropView_ucrop_frame_color = 4;
        public static int ucrop_UCropView_ucrop_frame_stroke_size = 5;
        public static int ucrop_UCropView_ucrop_grid_color = 6;
        public static int ucrop_UCropView_ucrop_grid_column_count = 7;
        public static int ucrop_UCropView_ucrop_grid_row_count = 8;
        public static int ucrop_UCropView_ucrop_grid_stroke_size = 9;
        public static int ucrop_UCropView_ucrop_show_frame = 10;
        public static int ucrop_UCropView_ucrop_show_grid = 11;
        public static int ucrop_UCropView_ucrop_show_oval_crop_frame = 12;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 0x7f140002;
        public static int data_extraction_rules = 0x7f140004;
        public static int image_picker_provider_paths = 0x7f140007;
    }
}
