/*
 * An immutable value that describes the slot a bid request is for. It holds a type string, a size
 * as width and height, a position and flags for interstitial and video.
 */
package ads.bidding.kit.model;

/**
 * The placement a bid request is made for; interstitial is 0 or 1.
 */
public class AdPlacement {
	public final String placementType;
	public final int width;
	public final int height;
	public final int position;
	/**
	 * Kept as an int rather than a boolean. The constructor does not check that it is 0 or 1.
	 */
	public final int interstitial;
	public final boolean videoSupported;

	public AdPlacement(String placementType, int width, int height, int position,
			int interstitial, boolean videoSupported) {
		this.placementType = placementType;
		this.width = width;
		this.height = height;
		this.position = position;
		this.interstitial = interstitial;
		this.videoSupported = videoSupported;
	}

	public String getPlacementType() {
		return placementType;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPosition() {
		return position;
	}

	public int getInterstitial() {
		return interstitial;
	}

	public boolean isVideoSupported() {
		return videoSupported;
	}
}
