/*
 * Holds process-wide framework options keyed by ConfigType, each backed by a ConfigItem that
 * stores the value and a ConfigItemRule that validates and transforms it. The private constructor
 * registers a rule for five types, so only those can be set or read; any other type is logged and
 * ignored. setConfig rejects null, asks the rule whether the value's class fits, then lets the
 * rule merge it with the stored value: boolean and string options are overwritten, while list
 * options collect every accepted value. getConfig passes the stored value through the rule's read
 * transform and yields null until something has been set.
 */
package com.elrotec.framework.config;

import com.elrotec.framework.foundation.PluginInfo;
import com.elrotec.framework.plugable.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 框架定制参数管理，可通过这里设置或获取框架定制的参数
 */
public class CustomizedConfig {
    private static final String TAG = "CustomizedConfig";
    /**
     * Created eagerly when the class loads, so the constructor's rule registration has run before
     * any getInstance caller sees the object.
     */
    private static final CustomizedConfig instance = new CustomizedConfig();
    private final Map<ConfigType, ConfigItem> configHolder = new HashMap<ConfigType, ConfigItem>();

    private CustomizedConfig() {
        registerConfigItemRules();
    }

    public static CustomizedConfig getInstance() {
        return instance;
    }

    /**
     * 获取框架定制参数
     */
    public Object getConfig(ConfigType type) {
        // Null comes back both for an unregistered type and for a registered one that was never
        // set, so callers cannot tell these apart from the result.
        ConfigItem item = configHolder.get(type);
        if (item == null) {
            Logger.w(TAG, "Config rule not registered, config type: " + type);
            return null;
        }
        return item.get();
    }

    /**
     * 设置框架定制参数
     */
    public void setConfig(ConfigType type, Object value) {
        // Rejecting null here also keeps ConfigItem.set from calling getClass on null when it logs
        // a rejected value.
        if (value == null) {
            Logger.w(TAG, "Config value is null, config type: " + type);
            return;
        }
        ConfigItem item = configHolder.get(type);
        if (item == null) {
            Logger.w(TAG, "Config rule not registered, config type: " + type);
            return;
        }
        item.set(value);
    }

    private void registerConfigItemRules() {
        registerRule(ConfigType.FastLoadPlugin, new PluginInfoListConfigItemRule());
        registerRule(ConfigType.InterceptClass, new StringListConfigItemRule());
        registerRule(ConfigType.CheckBuildInPluginExistence, new BooleanConfigItemRule());
        registerRule(ConfigType.RestartWhenActivityReinitialized, new BooleanConfigItemRule());
        registerRule(ConfigType.PackageNameForRawPlugin, new StringConfigItemRule());
    }

    private void registerRule(ConfigType type, ConfigItemRule rule) {
        configHolder.put(type, new ConfigItem(type, rule));
    }

    /**
     * 框架定制参数条目
     */
    private class ConfigItem {
        private ConfigType type;
        private ConfigItemRule rule;
        private Object value;

        ConfigItem(ConfigType type, ConfigItemRule rule) {
            this.type = type;
            this.rule = rule;
        }

        Object getValue() {
            return value;
        }

        void set(Object value) {
            // A value of the wrong class is logged and dropped, leaving any earlier value in
            // place.
            if (!rule.checkValidation(value)) {
                Logger.w(TAG, "Config value's type is not valid: " + value.getClass().getName() + ", config type: " + type);
                return;
            }
            // The rule receives the previously stored value so list rules can append instead of
            // replace.
            this.value = rule.adaptForSet(value, this.value);
            Logger.v(TAG, "Set config: " + type + " success, value: " + value);
        }

        Object get() {
            return rule.adaptForGet(value);
        }
    }

    /**
     * 框架定制参数条目规则，主要用于判定参数合法性
     */
    private abstract class ConfigItemRule {
        /**
         * 验证设置的参数是否合法
         */
        protected abstract boolean checkValidation(Object value);

        /**
         * 转换设置的参数，若与传进来的参数一直则无需重载该方法
         */
        protected Object adaptForSet(Object value, Object existValue) {
            return value;
        }

        /**
         * 转换获取的参数，若与存储的参数一直则无需重载该方法
         */
        protected Object adaptForGet(Object value) {
            return value;
        }
    }

    private class BooleanConfigItemRule extends ConfigItemRule {
        @Override
        protected boolean checkValidation(Object value) {
            return value instanceof Boolean;
        }
    }

    private class StringConfigItemRule extends ConfigItemRule {
        @Override
        protected boolean checkValidation(Object value) {
            return value instanceof String;
        }
    }

    private abstract class ListConfigItemRuleBase<T> extends ConfigItemRule {
        @Override
        protected Object adaptForSet(Object value, Object existValue) {
            // The first value creates the list and later ones are added to it, so setting
            // FastLoadPlugin with plugins A then B stores [A, B]; since adaptForGet is not
            // overridden, getConfig returns this stored list object itself.
            List<T> list = (List<T>) existValue;
            if (list == null) {
                list = new ArrayList<T>();
            }
            list.add((T) value);
            return list;
        }
    }

    private class PluginInfoListConfigItemRule extends ListConfigItemRuleBase<PluginInfo> {
        @Override
        protected boolean checkValidation(Object value) {
            return value instanceof PluginInfo;
        }
    }

    private class StringListConfigItemRule extends ListConfigItemRuleBase<String> {
        @Override
        protected boolean checkValidation(Object value) {
            return value instanceof String;
        }
    }

}
