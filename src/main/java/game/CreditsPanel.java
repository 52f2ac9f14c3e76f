/*
 * Supplies the item list that ScrollPanel lays out as the credits screen. A "\t*" marker centers
 * the image after it, and a leading tab centers a text line. Each "\n" ends a line, so two in a
 * row leave a blank row.
 */
package game;

import game.graphics.ImageCache;
import javax.microedition.lcdui.Image;

public final class CreditsPanel extends ScrollPanel {
	private Image logoImage = ImageCache.loadImage("/img/logo.png", false);
	private Image ectImage = ImageCache.loadImage("/img/ect.png", false);

	public CreditsPanel(GameScreen host) {
		super(host);
	}
	
	/**
	 * A new array is built on every call, and ScrollPanel.paint calls this each frame, so both
	 * images are loaded once into fields and only referenced here.
	 */
	public final Object[] getContent() {
		return new Object[] {
				"\t*",logoImage,"\n",
				"\t*",ectImage,"\n",
				"\n",
				"\tPODOS","\n",
				"\n",
				"\tVersion 1.1.3","\n",
				"\n",
				"\tCopyright (C)2008","\n",
				"\tSample Studio Pte. Ltd.","\n",
				"\n",
				"\n",
				"\tPlease visit us at","\n",
				"\twww.studio.example","\n",
				"\n",
				"\tCredits for this production ","\n",
				"\n",
				"\tCODING","\n",
				"\tAlex Morgan","\n",
				"\n",
				"\tGRAPHICS","\n",
				"\tSam Rivera","\n",
				"\n",
				"\tMUSIC & SFX","\n",
				"\tChris Taylor","\n",
				"\n",
				"\tLEVEL DESIGN","\n",
				"\tJordan Lee","\n",
				"\tSam Rivera","\n",
				"\tAlex Morgan","\n",
				};
	}
}
