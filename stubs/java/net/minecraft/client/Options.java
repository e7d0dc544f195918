// Plain stand-in for Minecraft 1.20.1's Options: the settings and keys this mod reads.
package net.minecraft.client;

public class Options {
    /** hideGui */
    public boolean f_92062_;
    /** keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward"), f_92086_ = new KeyMapping("key.left"), f_92087_ = new KeyMapping("key.back"),
            f_92088_ = new KeyMapping("key.right"), f_92089_ = new KeyMapping("key.jump"), f_92090_ = new KeyMapping("key.sneak");
    /** keyUse */
    public final KeyMapping f_92096_ = new KeyMapping("key.use");
    /** keyAttack */
    public final KeyMapping f_92095_ = new KeyMapping("key.attack");
    /** keyPickItem */
    public final KeyMapping f_92097_ = new KeyMapping("key.pickItem");
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    /**
     * getEffectiveRenderDistance returns this value as is; Minecraft's also caps it by a render
     * distance the server sends.
     */
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    /** getCameraType() */
    public CameraType m_92176_() { return cameraType; }

    /** setCameraType(type) */
    public void m_92157_(CameraType type) { cameraType = type; }

    /** fov() */
    public OptionInstance<Integer> m_231837_() { return fov; }

    /** renderDistance() */
    public OptionInstance<Integer> m_231984_() { return renderDistance; }

    /** getEffectiveRenderDistance() */
    public int m_193772_() { return renderDistance.m_231551_(); }
}
