package com.syntevo.common.gui;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;

import bravarix.PreferencesPage;

/**
 * Stand-in for the GUI library's utilities: running on the display thread, and the preferences
 * page menus open.
 */
public final class GuiUtil {

    private static final GuiUtil DEFAULT = new GuiUtil();

    public static GuiUtil getDefault() {
        return DEFAULT;
    }

    /**
     * The page the menus' preferences entries open.
     */
    public PreferencesPage getMenuStyle() {
        return PreferencesPage.GENERAL;
    }

    /**
     * Runs the supplier on the display thread and waits; the result holds its value or failure.
     */
    public static <T> CompletableFuture<T> syncExec(Supplier<T> supplier) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Display.getDefault().syncExec(() -> {
            try {
                result.complete(supplier.get());
            } catch (RuntimeException e) {
                result.completeExceptionally(e);
            }
        });
        return result;
    }
}
