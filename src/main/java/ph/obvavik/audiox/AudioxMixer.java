package ph.obvavik.audiox;

/**
* Audiox Mixer.
*/
public class AudioxMixer {

	/**
	 * Position in AudioSystem.getMixerInfo(), usable as a mixer index while that list is
	 * unchanged.
	 */
	private int index;
	private String info;
	private String description;
	private String name;
	private String vendor;
	private String version;
	/**
	 * "TARGET" when the mixer has any target line, else "SOURCE". A mixer with both is reported as
	 * TARGET.
	 */
	private String type;
	/**
	 * Whether a data line of the reported type is supported.
	 */
	private boolean supported;

	/**
	* Constructor.
	*
	* @param index Mixer index.
	* @param info Mixer info.
	* @param description Mixer description.
	* @param name Mixer name.
	* @param vendor Mixer vendor.
	* @param version Mixer version.
	* @param type Mixer type SOURCE or TARGET.
	* @param supported Mixer supported boolean.
	*/
	public AudioxMixer (int index, String info, String description, String name, String vendor, String version, String type, boolean supported) {
		this.index = index;
		this.info = info;
		this.description = description;
		this.name = name;
		this.vendor = vendor;
		this.version = version;
		this.type = type;
		this.supported = supported;
	}

	/**
	* Gets the mixer index.
	*
	* @return Mixer index.
	*/
	public int getIndex () {
		return index;
	}

	/**
	* Gets the mixer info.
	*
	* @return Mixer info.
	*/
	public String getInfo () {
		return info;
	}

	/**
	* Gets the mixer description.
	*
	* @return Mixer description.
	*/
	public String getDescription () {
		return description;
	}

	/**
	* Gets the mixer name.
	*
	* @return Mixer name.
	*/
	public String getName () {
		return name;
	}

	/**
	* Gets the mixer vendor.
	*
	* @return Mixer vendor.
	*/
	public String getVendor () {
		return vendor;
	}

	/**
	* Gets the mixer version.
	*
	* @return Mixer version.
	*/
	public String getVersion () {
		return version;
	}

	/**
	* Gets the mixer type.
	*
	* @return Mixer type SOURCE or TARGET.
	*/
	public String getType () {
		return type;
	}

	/**
	* Determines whether the mixer supports an audio line.
	*
	* @return Mixer support boolean.
	*/
	public boolean isSupported () {
		return supported;
	}

}
