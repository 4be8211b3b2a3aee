/*
 * Four groups of three short chat lines, indexed by group, then line.
 */
package game.screen;

public class Phrases {
	public static String[][] lines = { { "哈哈，轮到我了。", "让我变富人吧！", "最近我好霉哦！" },
			{ "海边吹吹风！", "这块地皮不错。", "造房子！造房子！" },
			{ "让你们都变穷！", "外星人来啦！", "我是不是很漂亮？" },
			{ "我要发财", "我是有钱人！", "招财进宝！" } };
}
