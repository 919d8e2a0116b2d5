package xyz.belretra.cli;

/**
 * Тексты справки по функции; null, если текста нет
 */
public interface GetHelp {
    String getShortHelp();

    String getLongHelp();

    String getParameterHelp(int paramIndex);

    String getReturnHelp();

    String getSampleHelp();
}
