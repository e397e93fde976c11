package galnotia;

import java.lang.reflect.Field;

/** Helpers for the tests: a fresh game's flags, and the game's private parts. */
final class TestGames {

    private TestGames() {
    }

    /** Sets the flags that no constructor sets back to their values at the program's start. */
    static void resetFlags() {
        RenderHelper.gameLost = false;
        RenderHelper.gameWon = false;
        RenderHelper.jumping = false;
        RenderHelper.playerHit = false;
        RenderHelper.visible = true;
        RenderHelper.indicatorsShown = false;
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class; an inherited or
     * missing name fails the test.
     */
    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
