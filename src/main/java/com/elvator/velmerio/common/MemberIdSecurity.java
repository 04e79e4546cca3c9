/*
 * Builds a numeric member code by concatenating five parts. It starts with a four-digit random
 * value, negated when odd, written without its sign. Next comes current epoch seconds minus that
 * random value, then a sign digit for memberId plus random. The last two parts are that sum padded
 * to eight digits without sign, and the version 3. For example, a random of 1235 becomes -1235 and
 * is written as "1235".
 */
package com.elvator.velmerio.common;

public class MemberIdSecurity {

	public static final int VERIFY_CODE_VERSION = 3;

	public static final int MILLIS_PER_SECOND = 1000 * 60;
	
	public static final int random_length = 4;
	
	public static char sign_positive = '0';
	
	public static char sign_negative = '1';

	public static String genMemberCode(Long memberId) {
		int random = genRandom();
		long second = getSecond();

		long number = memberId + random;
		String code = String.format("%08d", Math.abs(number));

		return new StringBuilder(24).append(String.format("%04d", Math.abs(random)))
				.append((second - random))
				.append(getBit(number))
				.append(code)
				.append(VERIFY_CODE_VERSION).toString();

	}

	public static char getBit(long id) {
		return id >= 0 ? sign_positive : sign_negative;
	}
	/**
	 * 生成随机码
	 */
	public static int genRandom(){
		String charactors = "1234567890";
		StringBuilder randomKey = new StringBuilder(random_length);
		for (int i = 1; i <= random_length; i++) {
			int rand = (int) (Math.random() * charactors.length());
			randomKey.append(charactors.charAt(rand));
		}
		// The four drawn digits are parsed as one number, so "0042" yields 42 and the range is 0
		// to 9999. genMemberCode pads the value back to four digits.
		return calcRandom(Integer.parseInt(randomKey.toString()));
	}
	
	private static int calcRandom(int random) {
		// An odd value is negated and an even value is kept, e.g. 7 gives -7 and 8 gives 8, so the
		// sign carries the value's parity.
		if (random % 2 != 0) {
			return -random;
		}
		return random;
	}
	
	public static long getSecond() {
		return System.currentTimeMillis() / 1000L;
		
		
	}
	
	private String leftPad(int length,int number){
		String formatStr = "%0" + length + "d"; //%010d 
		return String.format(formatStr, number);
	}
	

}
