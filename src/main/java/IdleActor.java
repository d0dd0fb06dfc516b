/**
 * Acts as a placeholder actor: it has no frames, can never be hit, and each update only runs the
 * removal check.
 */
public final class IdleActor extends SpriteActor {


	public final void init() {

	}


	public final void onStateChanged() {
	}


	public final byte[][] getFrames() {
		return null;
	}


	public final boolean canBeHit() {
		return false;
	}


	public final boolean updateState() {
		checkRemoved();
		return false;
	}


}
