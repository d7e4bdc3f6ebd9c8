/*
 * Persists a ConfigEntity to the private SharedPreferences file "imm_config" and reads it back one
 * key at a time. LoadConfig and SaveConfig use the same key names and types, so a saved entity
 * loads back field for field. LoadConfig starts from a fresh ConfigEntity, so any key that is
 * missing from the file keeps that entity's default value.
 */
package com.gallelor.android.domain;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写本地设置
 */
public class ConfigService {

	private static final String CONFIG = "imm_config";

	/**
	 * Every getter passes the field's current value as its fallback, so on a first run, with an
	 * empty file, the result equals new ConfigEntity(); a key stored under a different type would
	 * make the typed getter throw.
	 */
	public static ConfigEntity LoadConfig(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		ConfigEntity c = new ConfigEntity();
		c.agree_type = sp.getInt("agree_type", c.agree_type);
		c.flow = sp.getInt("flow", c.flow);
		c.frameRate = sp.getInt("frameRate", c.frameRate);
		c.previewSize = sp.getString("previewSize", c.previewSize);
		c.protocol = sp.getInt("protocol", c.protocol);
		c.protocolsend = sp.getInt("protocolsend", c.protocolsend);
		c.open_hard_solution = sp.getInt("open_hard_solution", c.open_hard_solution);
		c.open_gl = sp.getInt("open_gl", c.open_gl);
		c.isShowVideoInfo = sp.getBoolean("isShowVideoInfo", c.isShowVideoInfo);
		c.isupnet = sp.getBoolean("isupnet", c.isupnet);
		c.isdownnet = sp.getBoolean("isdownnet", c.isdownnet);
		return c;
	}

	/**
	 * All eleven fields go into one editor and are written together by commit(), which writes
	 * synchronously on the calling thread; its boolean success result is ignored.
	 */
	public static void SaveConfig(Context context, ConfigEntity c) {
		context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit()
				.putInt("agree_type", c.agree_type)
				.putInt("flow", c.flow)
				.putInt("frameRate", c.frameRate)
				.putString("previewSize", c.previewSize)
				.putInt("protocol", c.protocol)
				.putInt("protocolsend", c.protocolsend)
				.putInt("open_hard_solution", c.open_hard_solution)
				.putInt("open_gl", c.open_gl)
				.putBoolean("isShowVideoInfo", c.isShowVideoInfo)
				.putBoolean("isupnet", c.isupnet)
				.putBoolean("isdownnet", c.isdownnet)
				.commit();
	}
}
