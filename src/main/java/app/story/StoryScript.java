package app.story;

import java.io.DataInputStream;

/**
 * Dialog scripts, read from /Story/story.dat: the script count (short), then for each script
 * its line count (short) and its lines (UTF).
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
     * A missing script is returned as a script of one empty line.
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
