package command;

import voice.CommandParam;

/**
 * Parameter carrying an index (or id) and a value.
 */
public class IndexParam extends CommandParam {
    public int index;
    public int value;

    public IndexParam(int index) {
        this.index = index;
    }

    public IndexParam(int index, int value) {
        this.index = index;
        this.value = value;
    }
}
