package app.story;

import java.io.DataInputStream;

/**
 * 对话脚本，读取/Story/story.dat：脚本数(short)，每个脚本为行数(short)和各行文字(UTF)
 */
public final class StoryScript {
	private Script[] scripts;

	public void load() {
		try {
			DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/Story/story.dat"));
			scripts = new Script[dis.readShort()];
			for (int i = 0; i < scripts.length; i++) {
				String[] lines = new String[dis.readShort()];
				for (int j = 0; j < lines.length; j++) {
					lines[j] = dis.readUTF();
				}
				scripts[i] = new Script(lines);
			}
			dis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 缺少的脚本返回只有一行空文字的脚本
	 */
	public Script getScript(int index) {
		if (scripts == null || index < 0 || index >= scripts.length || scripts[index] == null) {
			return new Script(new String[] { "" });
		}
		return scripts[index];
	}

	public String getLine(int script, int line) {
		String[] lines = getScript(script).getLines();
		if (line < 0 || line >= lines.length) {
			return "";
		}
		return lines[line];
	}

	public void release() {
		scripts = null;
	}

	public static final class Script {
		private final String[] lines;

		Script(String[] lines) {
			this.lines = lines;
		}

		public String[] getLines() {
			return lines;
		}
	}
}
