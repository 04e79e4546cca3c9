/*
 * Maps bracketed emoji codes such as "[ok]" to resource-style name strings such as "emoji_ok",
 * using one shared static map that the first lookup through get() fills.
 */
package com.elvator.velmerio.utils.im;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * emoji 图片
 */
public class EmojiMapRes {
	/**
	 * Shared by every caller and filled only by load(); it is public, so code can also read or
	 * change it directly.
	 */
	public static HashMap<String, String> emojiMap = new HashMap<String, String>();

	/**
	 * Puts a fixed set of 37 entries; calling it again just overwrites the same keys with the same
	 * values, so repeated calls leave the map unchanged.
	 */
	public static void load() {
		emojiMap.put("[ok]", "emoji_ok");
		emojiMap.put("[爱慕]", "emoji_am");
		emojiMap.put("[爱心]", "emoji_ax");
		emojiMap.put("[安慰]", "emoji_aw");
		emojiMap.put("[哭]", "emoji_dk2");
		emojiMap.put("[大哭]", "emoji_dk");
		emojiMap.put("[大笑]", "emoji_dx");
		emojiMap.put("[对不起]", "emoji_dbq");
		emojiMap.put("[飞吻]", "emoji_fw");
		emojiMap.put("[愤怒]", "emoji_fn");
		emojiMap.put("[害羞]", "emoji_hx");
		emojiMap.put("[汗]", "emoji_h");
		emojiMap.put("[花痴]", "emoji_hc");
		emojiMap.put("[加油]", "emoji_jy");
		emojiMap.put("[剪刀手]", "emoji_jds");
		emojiMap.put("[举白旗]", "emoji_jbq");
		emojiMap.put("[流口水]", "emoji_lks");
		emojiMap.put("[露齿笑]", "emoji_lcx");
		emojiMap.put("[碰杯]", "emoji_pb");
		emojiMap.put("[亲亲]", "emoji_qq");
		emojiMap.put("[天使]", "emoji_ts");
		emojiMap.put("[跳舞]", "emoji_tw");
		emojiMap.put("[偷笑]", "emoji_tx");
		emojiMap.put("[吐舌头]", "emoji_tst");
		emojiMap.put("[微笑]", "emoji_wx");
		emojiMap.put("[委屈]", "emoji_wq");
		emojiMap.put("[握手]", "emoji_ws");
		emojiMap.put("[鲜花]", "emoji_xh");
		emojiMap.put("[谢谢]", "emoji_xx");
		emojiMap.put("[嘘]", "emoji_x");
		emojiMap.put("[摇头]", "emoji_yt");
		emojiMap.put("[疑问]", "emoji_yw");
		emojiMap.put("[拥抱]", "emoji_yb");
		emojiMap.put("[晕]", "emoji_y");
		emojiMap.put("[再见]", "emoji_zj");
		emojiMap.put("[再来啊亲]", "emoji_again");
		emojiMap.put("[皱眉]", "emoji_zm");
	}

	/**
	 * Loads the table on first use, then returns the mapped name, or null for a null or empty code
	 * or any code not in the table; for example "[ok]" gives "emoji_ok" while "[unknown]" gives
	 * null.
	 */
	public static String get(String code) {
		if (emojiMap.isEmpty()) {
			load();
		}
		if (TextUtils.isEmpty(code) || emojiMap.isEmpty()) {
			return null;
		}
		return emojiMap.get(code);
	}
}
