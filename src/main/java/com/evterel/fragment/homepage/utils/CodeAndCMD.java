/*
 * Builds tag write commands from server command strings and computes the MD5 check over the
 * persistent data plus seven visit records. accessRecord, writeMD51 and additionalWrite leave
 * their commands in the public fields and overwrite earlier results, so read those fields before
 * the next call. Every command goes through command, which leaves bytes 2-9 zero for the caller to
 * fill with the UID.
 */
package com.evterel.fragment.homepage.utils;

import java.security.MessageDigest;

/**
 * 唯然透标签(ISO 15693)的读写指令。
 * 服务器下发的指令串为空格分隔的十进制字节："标志 命令 [其余参数]"，
 * 生成的指令为 标志、命令、8字节UID(发送前由调用方填入第2位起)、其余参数、数据。
 * 标签数据区(读指令返回、去掉状态字节后)：0-16字节作品ID，56-64字节持久化数据，
 * 64-176字节7条访问记录(每条16字节=4块，"00000000"+日期yyyyMMdd+16位登录ID)，之后为校验。
 * 访问记录从address块开始，持久化数据在address-2块；校验为持久化数据+7条记录的MD5，
 * 由writemd51/writemd52(含块地址)写入。
 */
public class CodeAndCMD {

	public byte[] writecommand2, writecommand9, writecommand10, writecommand11, writecommand12,
			writecommand13, writecommand14, writecommand15, writecommand16, writecommand17,
			writecommand18, writecommand19, writecommand20, writecommand21, writecommand22,
			writecommand23, writecommand24, writecommand26, writecommand27, writeCommand5, writeCommand6;

	public byte[] writeresponse2, writeresponse5, writeresponse6, writeresponse9, writeresponse10,
			writeresponse11, writeresponse12, writeresponse13, writeresponse14, writeresponse15,
			writeresponse16, writeresponse17, writeresponse18, writeresponse19, writeresponse20,
			writeresponse21, writeresponse22, writeresponse23, writeresponse24, writeresponse26,
			writeresponse27;

	public CodeAndCMD() {
	}

	/** 写入第i条访问记录(date已含前8位0)的两条指令：writecommand9、writecommand10 */
	public void accessRecord(int i, String date, String loginId, String address, String writecmd1, String writecmd2) {
		String record = date + loginId;
		// Each record takes four blocks: address 20 and i 3 give block 32 for the first half and
		// block 34 for the second.
		int block = Integer.parseInt(address.trim()) + 4 * i;
		// record must be at least 32 hex chars or substring throws; each half is 8 bytes, sent
		// after the block number and a 1.
		writecommand9 = command(writecmd1, record.substring(0, 16), block, 1);
		writecommand10 = command(writecmd2, record.substring(16, 32), block + 2, 1);
	}

	/** 以新记录替换标签上第i条记录后计算校验，生成写校验的指令writeCommand5、6，返回校验 */
	public String writeMD51(byte[] readResponse, int i, String record, String writemd51, String writemd52) {
		String data = bytesToHexString(readResponse);
		// Hex chars 112-352 are bytes 56-176: 16 chars of persistent data, then seven 32-char
		// records; a shorter response throws here.
		StringBuilder region = new StringBuilder(data.substring(112, 352));
		// Past the 16 persistent chars, record i spans 32 chars; for i 2 that is region chars
		// 80-112.
		region.replace(16 + 32 * i, 48 + 32 * i, record);
		String md5 = md5Hex(region.toString());
		// No extra bytes are added here, because the md5 command strings carry their own block
		// address.
		writeCommand5 = command(writemd51, md5.substring(0, 16));
		writeCommand6 = command(writemd52, md5.substring(16, 32));
		return md5;
	}

	/** 重写持久化数据和全部7条记录及校验，返回校验 */
	public String additionalWrite(String persist1, String visitone, String visittwo, String visitthree,
			String visitfour, String visitfive, String visitsix, String visitseven, String writecmd1,
			String writemd51, String writemd52, String address) {
		String[] visits = {visitone, visittwo, visitthree, visitfour, visitfive, visitsix, visitseven};
		StringBuilder region = new StringBuilder(persist1);
		for (String visit : visits) {
			region.append(visit);
		}
		String md5 = md5Hex(region.toString());
		int base = Integer.parseInt(address.trim());
		writecommand2 = command(writecmd1, persist1, base - 2, 1);
		byte[][] commands = new byte[14][];
		for (int k = 0; k < 14; k++) {
			// Command k writes half k%2 of visit k/2 at block base+2k; k 5 writes chars 16-32 of
			// the third visit at base+10, where accessRecord puts the second half of record 2.
			commands[k] = command(writecmd1, visits[k / 2].substring(16 * (k % 2), 16 * (k % 2) + 16), base + 2 * k, 1);
		}
		writecommand11 = commands[0];
		writecommand12 = commands[1];
		writecommand13 = commands[2];
		writecommand14 = commands[3];
		writecommand15 = commands[4];
		writecommand16 = commands[5];
		writecommand17 = commands[6];
		writecommand18 = commands[7];
		writecommand19 = commands[8];
		writecommand20 = commands[9];
		writecommand21 = commands[10];
		writecommand22 = commands[11];
		writecommand23 = commands[12];
		writecommand24 = commands[13];
		writecommand26 = command(writemd51, md5.substring(0, 16));
		writecommand27 = command(writemd52, md5.substring(16, 32));
		return md5;
	}

	/** 由指令串生成指令，UID位置留空，其后依次为指令串其余参数、extra、数据 */
	public static byte[] command(String cmd, String dataHex, int... extra) {
		String[] parts = cmd.trim().split("\\s+");
		byte[] data = hexStringToBytes(dataHex);
		// With two cmd tokens, one extra and 8 data bytes the layout is flag, command, 8 UID
		// bytes, extra, data, 19 bytes in all. A one-token cmd puts the 8 zero bytes at the end.
		byte[] command = new byte[8 + parts.length + extra.length + data.length];
		int n = 0;
		for (int k = 0; k < parts.length; k++) {
			command[n++] = (byte) Integer.parseInt(parts[k]);
			if (k == 1) {
				n += 8;
			}
		}
		for (int e : extra) {
			command[n++] = (byte) e;
		}
		System.arraycopy(data, 0, command, n, data.length);
		return command;
	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder builder = new StringBuilder();
		if (src == null) {
			return null;
		}
		for (byte b : src) {
			// Masking keeps negative bytes in the range 00-ff, and the padding gives two
			// lower-case chars per byte.
			String hv = Integer.toHexString(b & 0xFF);
			if (hv.length() < 2) {
				builder.append(0);
			}
			builder.append(hv);
		}
		return builder.toString();
	}

	public static byte[] hexStringToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int k = 0; k < bytes.length; k++) {
			bytes[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
		}
		return bytes;
	}

	public static String md5Hex(String hex) {
		try {
			// Hashes the decoded bytes, not the text; a malformed hex string also surfaces as
			// IllegalStateException.
			return bytesToHexString(MessageDigest.getInstance("MD5").digest(hexStringToBytes(hex))).toUpperCase();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 16进制作品ID(32位，7段宽2,2,4,6,4,4,10)转成10进制(各段补零到3,3,4,8,5,5,10位) */
	public static String workIdDeal16To10(String workId) {
		// Each segment is read as hex and left-padded: '0a' in a 3-wide slot gives '010'. Padding
		// never cuts, so a longer value lengthens the result.
		int[] hexWidths = {2, 2, 4, 6, 4, 4, 10};
		int[] decWidths = {3, 3, 4, 8, 5, 5, 10};
		StringBuilder builder = new StringBuilder();
		int start = 0;
		for (int k = 0; k < hexWidths.length; k++) {
			String code = String.valueOf(Long.parseLong(workId.substring(start, start + hexWidths[k]), 16));
			for (int pad = code.length(); pad < decWidths[k]; pad++) {
				builder.append('0');
			}
			builder.append(code);
			start += hexWidths[k];
		}
		return builder.toString();
	}
}
