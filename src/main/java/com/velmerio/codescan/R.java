package com.velmerio.codescan;

/** Application resources
 */
public final class R {

	public static final class color {
		public static final int bg_green = 0x7f0c000d;
		public static final int bg_pink  = 0x7f0c0010;
		public static final int possible_result_points = 0x7f0c0063;
		public static final int result_view = 0x7f0c006e;
		public static final int viewfinder_mask = 0x7f0c009d;
	}

	public static final class drawable {
		public static final int top_icon_record = 0x7f0201d8;
		public static final int top_icon_return = 0x7f0201da;
	    //图片资源
        public static final int qrcode_scan_line = 0x7f02017e; //扫描线
        public static final int scan_icon = 0x7f02018e;
        public static final int bg_header = 0x7f020051;
        public static final int titlebar_back = 0x7f0201c6;
	}

	public static final class id {
        //布局资源
		public static final int about_version_code = 0x7f0d0000;
		public static final int encode_succeeded = 0x7f0d000a;
		public static final int restart_preview = 0x7f0d001b;
		public static final int return_scan_result = 0x7f0d001c;
		public static final int launch_product_query = 0x7f0d000f;
		public static final int quit = 0x7f0d0014;
		public static final int auto_focus = 0x7f0d0005;
		public static final int search_book_contents_failed = 0x7f0d001e;
		public static final int search_book_contents_succeeded = 0x7f0d001f;
		public static final int viewfinder_view = 0x7f0d0106; //取景窗的View

		public static final int decode_succeeded = 0x7f0d0008;
		public static final int decode_failed = 0x7f0d0007;
		public static final int gridview = 0x7f0d000c;
		public static final int decode = 0x7f0d0006;
		public static final int preview_view = 0x7f0d0105;
		public static final int title = 0x7f0d0068;
		public static final int iv_back = 0x7f0d0103; //返回按钮
		public static final int his = 0x7f0d0104;
		public static final int progressBar = 0x7f0d0107;
		public static final int codescan_root = 0x7f0d0102;
		public static final int hint = 0x7f0d0108;
		public static final int layout_header = 0x7f0d00b3;
		public static final int webview = 0x7f0d0024;
		public static final int encode_failed = 0x7f0d0009;
		public static final int split = 0x7f0d0020;
	}

	public static final class layout {
		public static final int activity_capture = 0x7f03003b;
	}

	public static final class raw {
		public static final int beep = 0x7f050000;
	}

	public static final class string {
		public static final int scan_error = 0x7f0600fc;
		public static final int scan_title = 0x7f060100;
		public static final int scan_text = 0x7f0600ff;
	}
}
