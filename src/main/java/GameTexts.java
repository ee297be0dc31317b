/**
 * Holds shared static key-code constants and the help text, each help array being a list of
 * pre-wrapped lines of about ten full-width characters; nothing here computes anything.
 */
public class GameTexts {
	// ---------------------------- Key -------------------------------------
	static int KEY_2 = '2';
	static int KEY_4 = '4';
	/**
	 * KEY_MOVE_LEFT holds the same value as KEY_4, so a check on either matches the same key
	 * press.
	 */
	static int KEY_MOVE_LEFT = '4';
	static int KEY_5 = '5';
	static int KEY_6 = '6';
	static int KEY_8 = '8';
	static int KEY_STAR = '*';
	static int KEY_POUND = '#';
	/**
	 * Arrow, fire and soft keys use fixed negative codes rather than values looked up through
	 * Canvas game actions.
	 */
	static int KEY_UP = -1;
	static int KEY_DOWN = -2;
	static int KEY_LEFT = -3;
	static int KEY_RIGHT = -4;
	static int KEY_FIRE = -5;
	static int KEY_SOFT_LEFT = -6;
	static int KEY_SOFT_RIGHT = -7;

	// ----------------------------------------------------------------------
	// ////////////////////////Help////////////////////////////////////
	static String[] helpControls = {
			"　　利用数字键４、６",
			"或者控制键左、右来操",
			"作移动下落的方块。利",
			"用控制键上、选择键或",
			"数字键８、５来控制下",
			"落方块的旋转。如果想",
			"让方块下落速度加快点",
			"可以按住数字键２或控",
			"制键下。如果你把方块",
			"放置领域的顶部堆满的",
			"话游戏就失败了。"};
	/**
	 * Lines break mid-word to fit the width, and a line opening with two full-width spaces starts
	 * a new paragraph, as in the three here.
	 */
	static String[] helpCombo = { "　　如果有一个正常方",
			"块时，那么只要把一个",
			"相同颜色的碰撞块放在",
			"一起，它们将会被一起",
			"炸毁。如果有两个或两",
			"个以上的正常方块在一",
			"起的话，那么一个相同",
			"颜色的碰撞块会将它们",
			"一起炸毁。只是一个单",
			"独的碰撞块将不会炸毁",
			"，如果把两个或两个以",
			"上相同颜色的碰撞块放",
			"在一起，它们同样也会", "一起炸毁。",
			"　　当出现计时块时，",
			"有方块炸毁时只可以炸",
			"毁离炸毁方块最近的计",
			"时块。计时块将会在每",
			"落下一个新的方块后减",
			"一。当计时块数到０时",
			"它将会变成一个正常方", "块。",
			"　　四色不断变化的碰",
			"撞块就是超级碰撞块，",
			"把它放到一个你想炸毁",
			"的颜色的方块上那么方",
			"块放置领域中该颜色的",
			"方块将会全部被炸毁。" };
	static String[] helpTimer = { "　　当ＴＩＭＥＲ指示",
			"器为０时将会在方块放",
			"置领域中出现ＰＵＺ～",
			"ＺＬＥ计数器上指示的",
			"数字相同的计时块。每",
			"炸毁一个方块时ＰＵ～",
			"ＺＺＬＥ计数器的数值",
			"将减１，如果ＰＵＺ～",
			"ＺＬＥ计数器的数值减",
			"为０时，那么ＰＵＺ～",
			"ＺＬＥ计数器将为重置",
			"为现在等级里相应的默",
			"认ＰＵＺＺＬＥ的数值",
			"，同时ＴＩＭＥＲ指示",
			"器将从新计时。" };

	/**
	 * Entries come in pairs of a caption line and a code line, with blank full-width lines as
	 * spacers; the X in one code is a placeholder the text says to replace with a combo count from
	 * 2 to 9.
	 */
	static String[] helpCheatCodes = { "　在关于模式中输入　",
			"　　　　　　　　　　",
			"　开始第２难度级别　", "　　 *497827# 　　",
			"　开始第３难度级别　", "　　 *764356# 　　",
			"　开始第４难度级别　", "　　 *454724# 　　",
			"　开始第５难度级别　", "　　 *658735# 　　",
			"　开始第６难度级别　", "　　 *692465# 　　",
			"　开始第７难度级别　", "　　 *497754# 　　",
			"　开始第８难度级别　", "　　 *488598# 　　",
			"　开始第９难度级别　", "　　 *264657# 　　",
			"　开始第10难度级别　", "　　 *825787# 　　",
			"　开始第11难度级别", "　　 *357528# 　　",
			"　开始第12难度级别", "　　 *852492# 　　",
			"　在游戏进行中输入　","　　　　　　　　　　",
			"　　跳到下一级别　　", "　　 *488656# 　　",
			"以下密码仅限当前分数",
			"　小于通关分数可用　",
			"　　　　　　　　　　",
			"  当前块变为SUPER块 ", "　　 *227877# 　　",
			"本次COMBO为X-Combo", "　　 *X23637# 　　",
			"用2-9的Combo数替换X", "当前游戏分数加10000 ",
			"　　 *910000# 　　", "当前游戏分数加1000　",
			"　　 *991000# 　　", "　　　　　　　　　　",
			"在帮助中显示全部密码", "　在关于模式中输入　",
			"　　 *728226# 　　"
	};

	/**
	 * Each of the following arrays states one stage goal in two or three lines; nothing in this
	 * class links an array to a stage number.
	 */
	static String[] helpFiveRound = { "　　五回合TIMER结束，",
			"无GMAE OVER。" };

	static String[] helpTenRound = { "　　十回合TIMER结束，",
			"无GMAE OVER。" };

	static String[] helpTimerRule = { "　　在TIMER结束之前，",
			"完成100方块的炸毁。" };

	static String[] helpHundredCombo = { "　　达成100方块的炸毁",
			"，完成两次2Combo，无", "GAME OVER。" };

	static String[] helpTimerTwo = { "　　在TIMER结束之前，",
			"完成100方块的炸毁并完", "成两次2Combo。" };

	static String[] helpCombo150 = { "　　达成150方块的炸毁",
			",完成三次2Combo并完成", "两次3Combo。" };

	static String[] helpCombo200 = { "　　达成200方块的炸毁",
			",完成四次2Combo并完成", "三次3Combo。" };

	static String[] helpTimer150 = { "　　在TIMER结束之前，",
			"完成150方块的炸毁并完", "五次2Combo。" };

	static String[] helpTimer200 = { "　　在TIMER结束之前，完",
			"成200方块的炸毁并完三次", "2Combo和两次3Combo。" };

	static String[] helpCombo200b = { "　　达成200方块的炸毁,",
			"完成十次2Combo并完成", "四次3Combo。" };

	static String[] helpCombo300 = { "　　达成300方块的炸毁，",
			"完成四次3Combo并完成", "两次4Combo。" };

	static String[] helpSurvival = { "　　本关为生存模式，无",
			"过关条件，但达到一定分",
			"数会有意外的收获。" };

	// ////////////////////////Help////////////////////////////////////
}
