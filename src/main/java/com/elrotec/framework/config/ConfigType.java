package com.elrotec.framework.config;

/**
 * 框架定制参数类型，每种类型的取值规则见CustomizedConfig
 */
public enum ConfigType {
    /**
     * PluginInfo entries, one per set call.
     */
    FastLoadPlugin,
    /**
     * Names of the host classes that the framework takes from plug-ins, one per set call.
     */
    InterceptClass,
    /**
     * Boolean: list a built-in plug-in only once its file is found.
     */
    CheckBuildInPluginExistence,
    /**
     * Boolean: a plug-in activity restored before the framework is up restarts the app.
     */
    RestartWhenActivityReinitialized,
    /**
     * String: the package whose R$raw lists the raw plug-ins, when it is not the app's.
     */
    PackageNameForRawPlugin
}
