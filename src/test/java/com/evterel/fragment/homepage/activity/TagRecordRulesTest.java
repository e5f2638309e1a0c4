/*
 * Unit checks, with no Android runner, of how CodeAndCMD builds tag commands and checksums and how
 * TagIdentifyActivity.recordsIntact validates a tag image. The image is a hex string laid out as
 * 56 bytes of works data, 8 persistent bytes, 7 visit records of 16 bytes and a 16-byte MD5 over
 * the persistent bytes and the records. One test writes record slot 3 and checks that its partial
 * checksum equals the checksum from a full rewrite.
 */
package com.evterel.fragment.homepage.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evterel.fragment.homepage.utils.CodeAndCMD;

import org.junit.Test;

/** 唯然透标签的指令、访问记录位置与校验 */
public class TagRecordRulesTest {

	/**
	 * Builds n copies of s, used for zero padding and for seven identical records; n of 0 gives an
	 * empty string.
	 */
	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}

	@Test
	public void commandLeavesRoomForUidThenArgsThenData() {
		// The layout is the space-separated decimal bytes first, then bytes 2 to 9 left zero for
		// the tag UID, then the two int arguments, then the hex data as bytes. So 34, 36, eight
		// zeros, 16, 1, then 0x01 and 0x02 make 14 bytes.
		byte[] cmd = CodeAndCMD.command("34 36", "0102", 16, 1);
		assertArrayEquals(new byte[]{34, 36, 0, 0, 0, 0, 0, 0, 0, 0, 16, 1, 1, 2}, cmd);
		// With four leading bytes and no data, bytes 10 and 11 are 0 and 47: 12 bytes in all. The
		// reader shadow reads this as blocks 0 to 47, which is 48 blocks of 4 bytes, or 192.
		byte[] read = CodeAndCMD.command("34 35 0 47", "");
		assertEquals(12, read.length);
		assertEquals(47, read[11]);
	}

	@Test
	public void visitRecordGoesToItsSlotAndChecksumMatchesFullRewrite() {
		String persist = "1122334455667788";
		// Each record is 32 hex digits, and accessRecord takes the first and second 16 digits
		// separately.
		String old = "0000000020260101" + "00000000000000AA";
		String fresh = "0000000020261217" + "00000000000000BB";
		// 标签数据：作品ID等56字节，持久化数据8字节，7条记录，校验16字节
		String visits = repeat(old, 7);
		// The image is 112 + 16 + 7×32 + 32 = 384 hex digits, that is 192 bytes, with the checksum
		// over the persistent part and the records only.
		String tag = repeat("00", 56) + persist + visits + CodeAndCMD.md5Hex(persist + visits);
		assertTrue(TagIdentifyActivity.recordsIntact(tag));
		// The first 352 digits keep everything but the checksum, and zeroing the last 32 must fail
		// the check.
		assertFalse(TagIdentifyActivity.recordsIntact(tag.substring(0, 352) + repeat("0", 32)));

		CodeAndCMD cac = new CodeAndCMD();
		// Records start at byte 64, which is block 16, and take 4 blocks each, so slot 3 is
		// written as two 2-block commands at blocks 28 and 30. The last of the second command's 8
		// data bytes, at index 19, is the record's final byte 0xBB.
		cac.accessRecord(3, fresh.substring(0, 16), fresh.substring(16), "16", "34 36", "34 36");
		assertEquals(16 + 4 * 3, cac.writecommand9[10]);
		assertEquals(16 + 4 * 3 + 2, cac.writecommand10[10]);
		assertEquals((byte) 0xBB, cac.writecommand10[19]);

		// The checksum from patching slot 3 into the read image must equal the one from rewriting
		// all seven records with fresh in fourth place. The full rewrite puts the persistent bytes
		// at block 14 (byte 56), the last record half at block 42 (16 + 2×13) and the checksum at
		// block 44 (byte 176).
		String md5 = cac.writeMD51(CodeAndCMD.hexStringToBytes(tag), 3, fresh, "34 36 44 1", "34 36 46 1");
		String rewritten = cac.additionalWrite(persist, old, old, old, fresh, old, old, old, "34 36", "34 36 44 1", "34 36 46 1", "16");
		assertEquals(rewritten, md5);
		assertEquals(14, cac.writecommand2[10]);
		assertEquals(16 + 2 * 13, cac.writecommand24[10]);
		assertEquals(44, cac.writeCommand5[10]);
	}

	/**
	 * Each hex field (1, 1, 2, 3, 2, 2 and 5 bytes) becomes decimal zero-padded to 3, 3, 4, 8, 5,
	 * 5 and 10 digits; for example 0000FF gives 255, padded to 00000255.
	 */
	@Test
	public void worksIdHexFieldsBecomePaddedDecimal() {
		// 字段 0A,01,000F,0000FF,0001,0002,00000000FF
		assertEquals("010" + "001" + "0015" + "00000255" + "00001" + "00002" + "0000000255",
				CodeAndCMD.workIdDeal16To10("0A01000F0000FF0001000200000000FF"));
	}
}
