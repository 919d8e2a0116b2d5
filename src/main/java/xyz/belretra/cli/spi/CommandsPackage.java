package xyz.belretra.cli.spi;

/**
 * Пакет команд, который находит {@link java.util.ServiceLoader}
 * по META-INF/services/xyz.belretra.cli.spi.CommandsPackage
 */
public interface CommandsPackage {
}
