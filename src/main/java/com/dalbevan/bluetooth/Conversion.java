/*
 * Splits 16-bit values into bytes and joins them back.
 */
package com.dalbevan.bluetooth;

/**
 * 16位数与字节之间的转换（固件升级使用）
 */
public class Conversion {

	public static byte loUint16(short v) {
		return (byte) (v & 0xFF);
	}

	public static byte hiUint16(short v) {
		return (byte) (v >> 8);
	}

	public static short buildUint16(byte hi, byte lo) {
		// The low byte is masked so a negative byte such as 0xF0 adds 240 instead of spreading its
		// sign into the high bits.
		return (short) ((hi << 8) + (lo & 0xff));
	}
}
