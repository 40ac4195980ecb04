package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;

/**
 * Base class which other config helper classes inherit.
 * <p>
 * It provides a shared validator whose validateInitValue accepts any value.
 * </p>
 */
@SASScope
public abstract class BaseConfigHelper {
    protected static ConfigElementValidator configElementValidator =
            new ConfigElementValidator();

    @SASScope
    private static class ConfigElementValidator implements ConfigPanelInterface {
        @Override
        public void validateInitValue(final Config.Element element,
                                      final Object value) {
        }

    }
}
