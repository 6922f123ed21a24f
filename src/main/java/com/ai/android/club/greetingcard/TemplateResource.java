/*
 * Holds three int ids for one template, named bg, fg and cfg.
 */
package com.ai.android.club.greetingcard;

class TemplateResource {
	int bg;
	int fg;
	int cfg;
	
	public TemplateResource(int bg, int fg, int cfg) {
		this.bg=bg;
		this.fg=fg;
		this.cfg=cfg;
	}

}
