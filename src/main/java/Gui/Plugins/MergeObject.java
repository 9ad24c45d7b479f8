package Gui.Plugins;

import Tools.DPoint;

public class MergeObject {

	int index;
	DPoint dim;
	int allow_rotate;
	String images;
	boolean valid = false;
	boolean locked = false;
	boolean positioned;
	DPoint position;
	int placedRotated;

	boolean tmp_positioned;
	DPoint tmp_position;
	int tmp_placedRotated;

	public MergeObject(int index) {
		this(index, new DPoint(0, 0), 0);
	}

	/**
	 * dim is stored by reference, not copied.
	 */
	public MergeObject(int index, DPoint dim, int rot) {
		this.index = index;
		this.dim = dim;
		this.allow_rotate = rot;
		position = new DPoint(0, 0);
		toDefault();
	}

	/**
	 * Resets only the tmp_ fields and leaves the committed placement alone.
	 */
	public void toDefault() {
		tmp_positioned = false;
		tmp_placedRotated = 0;
		tmp_position = new DPoint(0, 0);
	}

	/**
	 * Commits the flag, rotation and position. The position is copied, so tmp_position stays a
	 * DPoint object of its own.
	 */
	public void setValues() {
		positioned = tmp_positioned;
		placedRotated = tmp_placedRotated;
		position = new DPoint(tmp_position.x, tmp_position.y);
	}

	public String toString() {
		return "position=" + position + " dim=" + dim;
	}

}
