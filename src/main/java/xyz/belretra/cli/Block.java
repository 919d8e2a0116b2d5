package xyz.belretra.cli;

/**
 * Блок в фигурных скобках
 */
public class Block extends Sequence {
    public Block(Value[] values) {
        super(values);
    }
}
