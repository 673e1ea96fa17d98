/*
 * Owns the single current scene and swaps it by numeric id: switchScene clears keys, disables the
 * sound manager, releases the old scene and builds and initialises the new one. Id 4 reuses
 * GameData's map scene after loadMap instead of constructing one.
 */
package unnamed;

public final class SceneManager {
    private SoundManager engine = SoundManager.getInstance();
    private Scene scene;

    public final void start() {
        engine.setFrameRate(60);
        // Start always begins with scene 1, the logo screen.
        switchScene(1);
    }

    public final void release() {
        if (scene != null) {
            scene.release();
        }
    }

    public final Scene getScene() {
        return scene;
    }

    public final void switchScene(int sceneId) {
        SoundManager.clearKeys();
        this.engine.setEnabled(false);

        if (this.scene != null) {
            // active is cleared before release; MapScene.init sets it back to true.
            this.engine.active = false;

            this.scene.release();
            this.scene = null;

            System.gc();
        }

        switch (sceneId) {
            case 1:
                this.scene = new LogoScreen();
                break;
            case 2:
                this.scene = new MainMenuScreen();
                break;
            case 3:
                this.scene = new StoryScreen();
                break;
            case 4:
                GameData.getInstance().loadMap();
                scene = GameData.getInstance().mapScene;
                break;
            case 5:
                scene = new BattleScreen();
                break;
            case 6:
                scene = new GameMenuScreen();
                break;
            case 7:
                scene = new ExtraScreen();
                break;
		}

		// An id outside 1 to 7 leaves scene null, so init throws a NullPointerException.
		this.scene.init();
	}
}
