package teste.ndk;

public final class R {
	public static final class array {
		public static final int effects = 0x7f0b0000;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f080018;
		public static final int activity_vertical_margin = 0x7f080056;
	}
	public static final class drawable {
		public static final int images = 0x7f020125;
		public static final int logo = 0x7f02014d;
	}
	public static final class id {
		public static final int action_settings = 0x7f0d0316;
		public static final int et = 0x7f0d0202;
		public static final int imageView = 0x7f0d00bd;
		public static final int iv = 0x7f0d0204;
		public static final int load = 0x7f0d0203;
		public static final int spinner = 0x7f0d0205;
	}
	public static final class layout {
		public static final int main = 0x7f030099;
		public static final int main2 = 0x7f03009a;
	}
	public static final class menu {
		public static final int teste_ndk = 0x7f0e0000;
	}
	public static final class string {
		public static final int action_settings = 0x7f060036;
		public static final int app_name = 0x7f060045;
		public static final int effects_prompt = 0x7f06008c;
		public static final int hello = 0x7f0600aa;
		public static final int hello_world = 0x7f0600ab;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f09000c;
		public static final int AppTheme = 0x7f09008e;
	}
}
