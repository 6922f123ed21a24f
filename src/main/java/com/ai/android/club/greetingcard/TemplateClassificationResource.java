/*
 * Groups the template resources of one category with the id of its button background.
 */
package com.ai.android.club.greetingcard;

public class TemplateClassificationResource {
	TemplateResource[] templateRes;
	int buttonBgID;
	
	
	public TemplateClassificationResource(int buttonBgID, TemplateResource[] templateRes) {
		this.buttonBgID=buttonBgID;
		this.templateRes=templateRes;
	}
}
