/*
 * Holds the app's lesson content and learning progress, parsed from '!'-separated ini text, and
 * builds randomized quizzes from it. loadInis reads six files into the word, phrase, sentence and
 * test lists. Each loader returns early on null input; otherwise it clears its list, skips lines
 * starting with '#' or '@', and refills the list. create_testcon draws five items from hz_ptest
 * and hz_stest into hz_test_con, so it needs loadInis to have run first. create_soundtest fills
 * hz_sound_t_con using index arithmetic alone. Both reset their quiz index to 1.
 */
package zalbero;

import android.content.Context;

import cn.cheerz.swkd2mi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One instance holds every parsed list plus the progress counters; each list stays empty until its
 * load or create method has run.
 */
public class swkStructs {
	// 基本单词图片
	public ArrayList<struct_wordpic> hz_wordpic = new ArrayList<struct_wordpic>();
	// 独立词汇
	public ArrayList<struct_word> hz_word = new ArrayList<struct_word>();
	// 词组
	public ArrayList<struct_phrase> hz_phrase = new ArrayList<struct_phrase>();
	// 句子
	public ArrayList<struct_sentence> hz_sentence = new ArrayList<struct_sentence>();
	// 词组测试
	public ArrayList<struct_ptest> hz_ptest = new ArrayList<struct_ptest>();
	// 句子测试
	public ArrayList<struct_stest> hz_stest = new ArrayList<struct_stest>();
	// 综合测试
	public ArrayList<struct_testcon> hz_test_con = new ArrayList<struct_testcon>();
	// 听力测试
	public ArrayList<struct_soundtest> hz_sound_t_con = new ArrayList<struct_soundtest>();
	// 小游戏材料
	public ArrayList<struct_gameitem> hz_gameitem = new ArrayList<struct_gameitem>();
	// 词汇索引值
	public int wordindex;
	// 词组索引值
	public int phraseindex;
	// 例句索引值
	public int sentenceindex;
	// 已经学习到的课程
	public int lessonindex;
	// 已学习到的课程段
	public int lesson_pnum;
	// 已学习到的课程句
	public int lesson_snum;
	public int hz_home_page_btn_value;
	// 听力测试索引值
	public int hz_sound_testindex;
	// 游戏道具数量
	public int hz_gameitemnum;
	// 房间索引值
	public int roomindex;
	// 星
	public int starnum;
	// 测试成绩
	public int hz_testgrade;
	// 测试索引值
	public int hz_testindex;
	// 是否第一次进入应用
	public boolean isfirstgo = true;

	/**
	 * Used only by loadini(int) to open raw resources; loadgameitem uses the Context passed to it
	 * instead.
	 */
	private Context avContext;

	public swkStructs(Context context) {
		avContext = context;
	}

	// 加载ini文件
	public void loadInis(int id) {
		byte[] bs = null;

		// Id 1 reads the resources packaged in the app; any other id reads
		// "<saveDir>hz_<id>_w/<name>_<id>.ini", so id 3 reads hz_3_w/word_3.ini. A missing file
		// yields null, and that loader then returns without clearing, keeping the list's previous
		// contents.
		if (id == 1) {
			bs = loadini(R.raw.wordpic_1);
			loadwordpic(bs);
			bs = loadini(R.raw.word_1);
			loadword(bs);
			bs = loadini(R.raw.phrase_1);
			loadphrase(bs);
			bs = loadini(R.raw.sentence_1);
			loadsentence(bs);
			bs = loadini(R.raw.phrasetest_1);
			loadptest(bs);
			bs = loadini(R.raw.sentencetest_1);
			loadstest(bs);
		} else {
			bs = loadini(CzDownLoadManager.getSaveDir() + "hz_" + id
					+ "_w/wordpic_" + id + ".ini");
			loadwordpic(bs);
			bs = loadini(CzDownLoadManager.getSaveDir() + "hz_" + id
					+ "_w/word_" + id + ".ini");
			loadword(bs);
			bs = loadini(CzDownLoadManager.getSaveDir() + "hz_" + id
					+ "_w/phrase_" + id + ".ini");
			loadphrase(bs);
			bs = loadini(CzDownLoadManager.getSaveDir() + "hz_" + id
					+ "_w/sentence_" + id + ".ini");
			loadsentence(bs);
			bs = loadini(CzDownLoadManager.getSaveDir() + "hz_" + id
					+ "_w/phrasetest_" + id + ".ini");
			loadptest(bs);
			bs = loadini(CzDownLoadManager.getSaveDir() + "hz_" + id
					+ "_w/sentencetest_" + id + ".ini");
			loadstest(bs);
		}
	}

	/**
	 * Sizes the buffer from available() and fills it with one read; on IOException it prints the
	 * trace and returns the buffer as it stands, which is null if allocation had not happened yet.
	 */
	public byte[] loadini(int id) {
		byte[] buffer = null;
		try (InputStream is = avContext.getResources().openRawResource(id)) {
			buffer = new byte[is.available()];
			is.read(buffer);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Returns null when the file does not exist, which the loaders treat as "leave this list
	 * unchanged".
	 */
	public byte[] loadini(String path) {
		File f = new File(path);
		if (!f.exists()) {
			return null;
		}
		byte[] buffer = null;
		try (InputStream is = new FileInputStream(f)) {
			buffer = new byte[is.available()];
			is.read(buffer);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Each kept line must have at least four '!' fields, laid out as in the sample below; fewer
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private void loadwordpic(byte[] str) {
		if (str == null)
			return;

		String key[];
		int i, j;

		if (hz_wordpic.size() > 0)
			hz_wordpic.clear();

		// Decodes with the platform default charset and splits only on '\n', so with CRLF files
		// the trailing '\r' stays on the last field of each line.
		key = new String(str).split("\n");
		for (i = 0; i < key.length; i++)

		{
			j = 0;
			// Only the first character decides whether a line is skipped, and substring(0, 1)
			// requires every line, including the last, to be non-empty.
			String cc = key[i].substring(j, j + 1);
			if (cc.equals("#") || cc.equals("@")) {
				continue;
			}

			String[] keys1;
			keys1 = key[i].split("!");

			struct_wordpic wpc = new struct_wordpic();
			// word!kaicon.png!h_1_1.png!1_1.mp3
			wpc.word = keys1[0];
			wpc.pic = keys1[1];
			wpc.pic1 = keys1[2];
			wpc.sound = keys1[3];
			hz_wordpic.add(wpc);
		}
	}

	/**
	 * Field 1 is a ',' separated pair; positions 1 and 2, as returned by swkdTools.splitWord and
	 * trimmed, become lindex and sindex. Fields 2 to 4 are taken as text.
	 */
	private void loadword(byte[] str) {
		if (str == null)
			return;

		String key[];
		int i, j;

		if (hz_word.size() > 0)
			hz_word.clear();

		key = new String(str).split("\n");
		for (i = 0; i < key.length; i++)

		{
			j = 0;
			String cc = key[i].substring(j, j + 1);
			if (cc.equals("#") || cc.equals("@")) {
				continue;
			}

			String[] keys1;
			keys1 = key[i].split("!");

			struct_word word = new struct_word();

			word.word = keys1[0];
			word.lindex = Integer.parseInt(swkdTools.splitWord(keys1[1], 1, ",")
					.trim());
			word.sindex = Integer.parseInt(swkdTools.splitWord(keys1[1], 2, ",")
					.trim());
			word.redname = keys1[2];
			word.soundname = keys1[3];
			word.pyname = keys1[4];
			hz_word.add(word);
		}
	}

	/**
	 * Same line layout as loadword, but with four fields: text, the ',' pair for lindex and
	 * sindex, sound name and picture name.
	 */
	private void loadphrase(byte[] str) {
		if (str == null)
			return;

		String key[];
		int i, j;

		if (hz_phrase.size() > 0)
			hz_phrase.clear();

		key = new String(str).split("\n");
		for (i = 0; i < key.length; i++)

		{
			j = 0;
			String cc = key[i].substring(j, j + 1);
			if (cc.equals("#") || cc.equals("@")) {
				continue;
			}

			String[] keys1;
			keys1 = key[i].split("!");

			struct_phrase phrase = new struct_phrase();

			phrase.phrase = keys1[0];
			phrase.lindex = Integer.parseInt(swkdTools
					.splitWord(keys1[1], 1, ",").trim());
			phrase.sindex = Integer.parseInt(swkdTools
					.splitWord(keys1[1], 2, ",").trim());
			phrase.soundname = keys1[2];
			phrase.picname = keys1[3];
			hz_phrase.add(phrase);
		}
	}

	/**
	 * Field 3 is a second ',' list whose positions 1 to 4 become s_end1 to s_end4, so a sentence
	 * line needs four numbers there.
	 */
	private void loadsentence(byte[] str) {
		if (str == null)
			return;

		String key[];
		int i, j;

		if (hz_sentence.size() > 0)
			hz_sentence.clear();

		key = new String(str).split("\n");
		for (i = 0; i < key.length; i++)

		{
			j = 0;
			String cc = key[i].substring(j, j + 1);
			if (cc.equals("#") || cc.equals("@")) {
				continue;
			}

			String[] keys1;
			keys1 = key[i].split("!");

			struct_sentence sentence = new struct_sentence();

			sentence.sentence = keys1[0];
			sentence.lindex = Integer.parseInt(swkdTools.splitWord(keys1[1], 1,
					",").trim());
			sentence.sindex = Integer.parseInt(swkdTools.splitWord(keys1[1], 2,
					",").trim());
			sentence.soundname = keys1[2];
			sentence.s_end1 = Integer.parseInt(swkdTools.splitWord(keys1[3], 1,
					",").trim());
			sentence.s_end2 = Integer.parseInt(swkdTools.splitWord(keys1[3], 2,
					",").trim());
			sentence.s_end3 = Integer.parseInt(swkdTools.splitWord(keys1[3], 3,
					",").trim());
			sentence.s_end4 = Integer.parseInt(swkdTools.splitWord(keys1[3], 4,
					",").trim());
			hz_sentence.add(sentence);
		}
	}

	/**
	 * The integer fields are parsed without trim, so they must hold digits only. A
	 * NumberFormatException aborts the load and leaves the entries added so far in the list.
	 */
	private void loadptest(byte[] str) {
		if (str == null)
			return;

		String key[];
		int i, j;

		if (hz_ptest.size() > 0)
			hz_ptest.clear();

		key = new String(str).split("\n");
		for (i = 0; i < key.length; i++)

		{
			j = 0;
			String cc = key[i].substring(j, j + 1);
			if (cc.equals("#") || cc.equals("@")) {
				continue;
			}

			String[] keys1;
			keys1 = key[i].split("!");

			struct_ptest ptest = new struct_ptest();

			ptest.phrase = keys1[0];
			ptest.lessonindex = Integer.parseInt(keys1[1]);
			ptest.type = Integer.parseInt(keys1[2]);
			ptest.right = keys1[3];
			ptest.wrong = keys1[4];
			ptest.bigtype = Integer.parseInt(keys1[5]);
			hz_ptest.add(ptest);
		}
	}

	/**
	 * Nine fields per line; fields 1, 2, 5, 6, 7 and 8 are parsed as integers, again without trim.
	 */
	private void loadstest(byte[] str) {
		if (str == null)
			return;

		String key[];
		int i, j;

		if (hz_stest.size() > 0)
			hz_stest.clear();

		key = new String(str).split("\n");
		for (i = 0; i < key.length; i++)

		{
			j = 0;
			String cc = key[i].substring(j, j + 1);
			if (cc.equals("#") || cc.equals("@")) {
				continue;
			}

			String[] keys1;
			keys1 = key[i].split("!");

			struct_stest stest = new struct_stest();

			stest.sentence = keys1[0];
			stest.lessonindex = Integer.parseInt(keys1[1]);
			stest.type = Integer.parseInt(keys1[2]);
			stest.right = keys1[3];
			stest.wrong = keys1[4];
			stest.s_end = Integer.parseInt(keys1[5]);
			stest.num = Integer.parseInt(keys1[6]);
			stest.maxnum = Integer.parseInt(keys1[7]);
			stest.bigtype = Integer.parseInt(keys1[8]);
			hz_stest.add(stest);
		}
	}

	// 加载小游戏材料，跳过以#或@开头的行
	public void loadgameitem(Context context, int phase) {
		String fn = "";
		byte[] bs;

		fn = "gameitem_" + phase;

		int resID = context.getResources().getIdentifier(fn, "raw",
				context.getPackageName());
		bs = loadini(resID);
		if (bs == null)
			return;

		String key[];
		int i, j;

		if (hz_gameitem.size() > 0)
			hz_gameitem.clear();

		key = new String(bs).split("\n");
		for (i = 0; i < key.length; i++)

		{
			j = 0;
			String cc = key[i].substring(j, j + 1);
			if (cc.equals("#") || cc.equals("@")) {
				continue;
			}

			String[] keys1;
			keys1 = key[i].split("!");
			struct_gameitem gi = new struct_gameitem();
			gi.itemid = Integer.parseInt(keys1[0]);
			gi.price = Integer.parseInt(keys1[1]);
			hz_gameitem.add(gi);
		}
	}

	/**
	 * lessonnum > 0 draws from that lesson using the per-lesson type numbers. lessonnum 0 draws
	 * across all entries using bigtype. Any other value leaves all five slots at their defaults.
	 */
	public void create_testcon(int lessonnum) {
		int ptypenum, stypenum, maxptype, maxstype, sum;
		int i, j, k, r;
		int dindex[] = new int[5];
		int curtype;
		int tindex;

		// Five fresh slots are always created, and filled slots are packed from index 0. A slot
		// stays at its defaults when its draw finds no matching question.
		if (hz_test_con.size() > 0)
			hz_test_con.clear();
		for (i = 0; i < 5; i++) {
			hz_test_con.add(new struct_testcon());
		}

		if (lessonnum > 0) {
			maxptype = 0;
			for (i = 0; i < hz_ptest.size(); i++) {
				struct_ptest ptest = hz_ptest.get(i);
				if (ptest != null
						&& ptest.lessonindex == lessonnum
						&& maxptype < ptest.type) {
					maxptype = ptest.type;
				}
			}
			maxstype = 0;
			for (i = 0; i < hz_stest.size(); i++) {
				struct_stest stest = hz_stest.get(i);
				if (stest != null
						&& stest.lessonindex == lessonnum
						&& maxstype < stest.type) {
					maxstype = stest.type;
				}
			}
			// One number range covers both lists. Draws 1..maxptype select a phrase type, and
			// larger draws select sentence type dindex - maxptype. For example, maxptype 3 and
			// maxstype 4 give sum 7, and a draw of 5 selects sentence type 2.
			sum = maxstype + maxptype;
			for (i = 0; i < 5; i++) {
				dindex[i] = -1;
			}
			// Each draw is repeated until it differs from every earlier draw, giving five distinct
			// types; this loop only ends if sum is at least 5.
			for (i = 0; i < 5; i++) {
				dindex[i] = (int) (Math.random() * 1000000) % sum + 1;
				j = 0;
				while (true) {
					for (k = 0; k < i; k++) {
						if (dindex[i] == dindex[k])
							j++;
					}
					if (j > 0) {
						j = 0;
						dindex[i] = (int) (Math.random() * 1000000) % sum + 1;
					} else {
						break;
					}
				}
			}
			tindex = 0;
			PTYPE2S: for (i = 0; i < 5; i++) {
				curtype = 0;

				if (dindex[i] < maxptype + 1) {
					ptypenum = get_p_typenum(dindex[i], lessonnum);
					// A zero count becomes 1 to keep the modulo defined; r is then 1, no entry
					// matches, and the slot is skipped.
					if (ptypenum == 0)
						ptypenum = 1;
					// r picks the r-th matching question, counting from 1. With 3 matches, a
					// random value of 10 gives 10 % 3 + 1 = 2, the second match.
					r = arc4random() % ptypenum + 1;
					for (j = 0; j < hz_ptest.size(); j++) {
						struct_ptest ptest = hz_ptest.get(j);
						if (ptest.lessonindex == lessonnum
								&& ptest.type == dindex[i]) {
							curtype++;
							if (curtype == r) {
								struct_testcon tc = hz_test_con.get(tindex);
								tc.type = 1;
								tc.testcon = ptest.phrase;
								tc.right = ptest.right;
								tc.wrong = ptest.wrong;
								tc.isright = true;
								break;
							}
						}
					}
					// 未找到题目时不占用位置
					if (j >= hz_ptest.size())
						continue PTYPE2S;

				} else {
					stypenum = get_s_typenum(dindex[i] - maxptype, lessonnum);
					if (stypenum == 0)
						stypenum = 1;
					r = arc4random() % stypenum + 1;
					for (j = 0; j < hz_stest.size(); j++) {
						struct_stest stest = hz_stest.get(j);
						if (stest.lessonindex == lessonnum
								&& stest.type == dindex[i] - maxptype) {
							curtype++;
							if (curtype == r) {
								struct_testcon tc = hz_test_con.get(tindex);
								tc.type = 2;
								tc.testcon = stest.sentence;
								tc.choicenum = stest.num;
								tc.right = stest.right;
								tc.wrong = stest.wrong;
								tc.s_end = stest.s_end;
								tc.maxnum = stest.maxnum;
								tc.isright = true;
								break;
							}
						}
					}
					if (j >= hz_stest.size())
						continue PTYPE2S;
				}
				// Reached only when a question was written, so the next draw goes into the
				// following slot.
				tindex++;
			}
		} else if (lessonnum == 0) {
			// The largest type numbers are read from the last entry of each list, which assumes
			// both lists are non-empty and ordered by bigtype. Sentence bigtypes continue after
			// phrase ones: phrase bigtypes 1..3 and sentence bigtypes 4..7 give draws in 1..7.
			maxptype = hz_ptest.get(hz_ptest.size() - 1).bigtype;
			maxstype = hz_stest.get(hz_stest.size() - 1).bigtype;
			for (i = 0; i < 5; i++) {
				dindex[i] = -1;
			}
			for (i = 0; i < 5; i++) {
				dindex[i] = arc4random() % maxstype + 1;
				j = 0;
				while (true) {
					for (k = 0; k < i; k++) {
						if (dindex[i] == dindex[k])
							j++;
					}
					if (j > 0) {
						j = 0;
						dindex[i] = arc4random() % maxstype + 1;
					} else {
						break;
					}
				}
			}

			tindex = 0;
			PTYPE3S: for (i = 0; i < 5; i++) {
				curtype = 0;

				// Unlike the per-lesson branch, sentence entries are matched on bigtype directly,
				// with no offset subtracted.
				if (dindex[i] <= maxptype) {
					ptypenum = get_p_typenum(dindex[i], lessonnum);
					if (ptypenum == 0)
						ptypenum = 1;
					r = arc4random() % ptypenum + 1;
					for (j = 0; j < hz_ptest.size(); j++) {
						struct_ptest ptest = hz_ptest.get(j);
						if (ptest.bigtype == dindex[i]) {
							curtype++;
							if (curtype == r) {
								struct_testcon tc = hz_test_con.get(tindex);
								tc.type = 1;
								tc.testcon = ptest.phrase;
								tc.right = ptest.right;
								tc.wrong = ptest.wrong;
								tc.isright = true;
								break;
							}
						}
					}
					if (j >= hz_ptest.size())
						continue PTYPE3S;

				} else {
					stypenum = get_s_typenum(dindex[i], lessonnum);
					if (stypenum == 0)
						stypenum = 1;
					r = arc4random() % stypenum + 1;
					for (j = 0; j < hz_stest.size(); j++) {
						struct_stest stest = hz_stest.get(j);
						if (stest.bigtype == dindex[i]) {
							curtype++;
							if (curtype == r) {
								struct_testcon tc = hz_test_con.get(tindex);
								tc.type = 2;
								tc.testcon = stest.sentence;
								tc.choicenum = stest.num;
								tc.right = stest.right;
								tc.wrong = stest.wrong;
								tc.s_end = stest.s_end;
								tc.maxnum = stest.maxnum;
								tc.isright = true;
								break;
							}
						}
					}
					if (j >= hz_stest.size())
						continue PTYPE3S;
				}
				tindex++;
			}
		}
		// Starts the test at question 1 with a zero grade, whether or not any slot was filled.
		hz_testindex = 1;
		hz_testgrade = 0;
	}

	// 创建专项语音测试题，如果type=0，则是综合测试
	public void create_soundtest(int type) {
		int i, j, k, r, n;
		int temp[] = new int[4];

		int max, rindex;
		int dindex[] = new int[5];

		int dindex2[] = new int[4];

		if (hz_sound_t_con.size() > 0)
			hz_sound_t_con.clear();

		// Picks five distinct groups out of ten, then four distinct ids inside each group, and
		// marks one of the four as the answer. Group 3 draws its options from ids 15 to 19.
		if (type == 0) {
			for (i = 0; i < 5; i++) {
				dindex[i] = (int) (Math.random() * 1000000) % 10;
				j = 0;
				while (true) {
					for (k = 0; k < i; k++) {
						if (dindex[i] == dindex[k])
							j++;
					}
					if (j > 0) {
						j = 0;
						dindex[i] = (int) (Math.random() * 1000000) % 10;
					} else {
						break;
					}
				}
			}
			for (i = 0; i < 5; i++) {
				for (j = 0; j < 4; j++) {
					temp[j] = dindex[i] * 5 + (int) (Math.random() * 1000000)
							% 5;
					n = 0;
					while (true) {
						for (k = 0; k < j; k++) {
							if (temp[j] == temp[k])
								n++;
						}
						if (n > 0) {
							n = 0;
							temp[j] = dindex[i] * 5
									+ (int) (Math.random() * 1000000) % 5;
						} else {
							break;
						}
					}
				}
				r = (int) (Math.random() * 1000000) % 4;
				struct_soundtest st = new struct_soundtest();
				st.resutlid = temp[r];
				st.select_1 = temp[0];
				st.select_2 = temp[1];
				st.select_3 = temp[2];
				st.select_4 = temp[3];
				st.isright = false;
				hz_sound_t_con.add(st);
			}
		} else {
			// Uses only group type-1, and question i has answer (type-1)*5+i. max selects one
			// other id of the group to leave out, and the three remaining ids follow the answer in
			// dindex2. For example, type 2, i 1 and max 4 give answer 6 and dindex2 = [6, 5, 7,
			// 8].
			for (i = 0; i < 5; i++) {
				struct_soundtest st = new struct_soundtest();
				st.resutlid = (type - 1) * 5 + i;
				dindex2[0] = st.resutlid;
				max = (int) (Math.random() * 1000000) % 5;
				while (max == i) {
					max = (int) (Math.random() * 1000000) % 5;
				}
				rindex = 1;
				for (j = 0; j < 5; j++) {
					if (j != max && j != i) {
						dindex2[rindex] = (type - 1) * 5 + j;
						rindex++;
					}
				}
				// Builds a random permutation of 0..3 by redrawing duplicates, so the answer lands
				// in a random option position.
				for (j = 0; j < 4; j++) {
					temp[j] = (int) (Math.random() * 1000000) % 4;
					n = 0;
					while (true) {
						for (k = 0; k < j; k++) {
							if (temp[j] == temp[k])
								n++;
						}
						if (n > 0) {
							n = 0;
							temp[j] = (int) (Math.random() * 1000000) % 4;
						} else {
							break;
						}
					}
				}
				st.select_1 = dindex2[temp[0]];
				st.select_2 = dindex2[temp[1]];
				st.select_3 = dindex2[temp[2]];
				st.select_4 = dindex2[temp[3]];
				st.isright = false;
				hz_sound_t_con.add(st);
			}
		}
		hz_sound_testindex = 1;
	}

	/**
	 * Returns a non-negative int below 10,000,000; callers reduce it with modulo.
	 */
	public static int arc4random() {

		return ((int) (Math.random() * 10000000));

	}

	/**
	 * Counts with the same matching rule create_testcon uses to pick the r-th entry, so r never
	 * exceeds the number of matches.
	 */
	private int get_p_typenum(int type, int lessonnum) {
		int i;
		int num;

		num = 0;
		if (lessonnum > 0) {
			for (i = 0; i < hz_ptest.size(); i++) {
				struct_ptest ptest = hz_ptest.get(i);
				if (ptest.type == type && ptest.lessonindex == lessonnum)
					num++;
			}
		} else {
			for (i = 0; i < hz_ptest.size(); i++) {
				struct_ptest ptest = hz_ptest.get(i);
				if (ptest.bigtype == type)
					num++;
			}
		}
		return (num);
	}

	/**
	 * Sentence counterpart of get_p_typenum, counting by type and lesson or by bigtype alone.
	 */
	private int get_s_typenum(int type, int lessonnum) {
		int i;
		int num;

		num = 0;
		if (lessonnum > 0) {
			for (i = 0; i < hz_stest.size(); i++) {
				struct_stest stest = hz_stest.get(i);
				if (stest.type == type && stest.lessonindex == lessonnum)
					num++;
			}
		} else {
			for (i = 0; i < hz_stest.size(); i++) {
				struct_stest stest = hz_stest.get(i);
				if (stest.bigtype == type)
					num++;
			}
		}
		return (num);
	}

	/**
	 * Returns pic1, not pic, of the first entry whose word equals the argument, or null if none
	 * matches. The argument must be non-null.
	 */
	public String getwordpic(String word) {
		int i;
		for (i = 0; i < hz_wordpic.size(); i++) {
			struct_wordpic wpc = hz_wordpic.get(i);
			if (word.equals(wpc.word))
				return (wpc.pic1);
		}
		return (null);
	}

}
