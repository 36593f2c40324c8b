/*
 * Holds one meditation text as title, body, identifier and list position. EditPreferences places
 * each text by its index and uses the identifier as the list value; toString joins the fields with
 * colons.
 */
package org.bratafen.MeditationWords;

public class MeditationText {
	private String title;
	private String content;
	private String identifier;
	private int index;
	
	public MeditationText(String title, String content, String identifier,int index){
		this.title = title;
		this.content = content;
		this.identifier = identifier;
		this.index = index;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public String getContent(){
		return this.content;
	}
	
	public String getTextIdentifier(){
		return this.identifier;
	}
	
	public int getIndex(){
		return this.index;
	}
	
	@Override
	public String toString() {
		return title+":"+identifier+":"+content;
	}
}
