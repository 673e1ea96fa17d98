/*
 * Rotates every digit byte and uppercase letter byte three places back within its own range,
 * wrapping around, and copies all other bytes unchanged; the input is printed first.
 */
package unnamed;

public final class ByteShifter {
	public static String scramble(final String s) {
		final String tempInput = s.substring(0, s.length());
		System.out.println(tempInput);
		final byte[] bTempInput = tempInput.getBytes();
		final byte[] bTempOutput = new byte[bTempInput.length];

		for (int i = 0; i < bTempInput.length; i++) {
			// Digits 0–2 wrap by +7 and letters A–C by +23, so '1' becomes '8', 'B' becomes 'Y'
			// and 'E' becomes 'B'.
			if (bTempInput[i] >= '0' && bTempInput[i] <= '9') {
				if (bTempInput[i] <= '2') {
					bTempOutput[i] = (byte)(bTempInput[i] + 7);
				} else {
					bTempOutput[i] = (byte)(bTempInput[i] - 3);
				}
			} else if (bTempInput[i] >= 'A' && bTempInput[i] <= 'Z') {
				if (bTempInput[i] <= 'C') {
					bTempOutput[i] = (byte)(bTempInput[i] + 23);
				} else {
					bTempOutput[i] = (byte)(bTempInput[i] - 3);
				}
			} else {
				bTempOutput[i] = bTempInput[i];
			}
		}

		return new String(bTempOutput);
	}
}
