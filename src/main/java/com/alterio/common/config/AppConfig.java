/*
 * Single shared holder for the version file's properties; getProperty returns null for every key
 * until setProperties supplies a Properties object.
 */
package com.alterio.common.config;

import java.util.Properties;

/**
 * 版控文件的配置信息
 */
public class AppConfig {
	private static final AppConfig instance = new AppConfig();
	private Properties properties;

	private AppConfig() {
	}

	public static AppConfig getInstance() {
		return instance;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public String getProperty(String key) {
		return properties == null ? null : properties.getProperty(key);
	}
}
