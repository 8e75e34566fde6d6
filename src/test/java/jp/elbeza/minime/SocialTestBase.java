package jp.elbeza.minime;

import org.robolectric.util.ReflectionHelpers;

import jp.elbeza.minime.view.ColonyMenuType3;
import stubserver.PeopleModules;
import stubserver.SocialModules;
import stubserver.StubServer;
import stubserver.UserModules;

/**
 * Base of the board, talk and gift tests: other players made on the server stand-in, the app
 * started and signed up as a fresh player, the main menu of the planet, and the social state.
 */
public abstract class SocialTestBase extends AppTestBase {

    /** another player on the server stand-in */
    protected static StubServer.User player(String nickname) throws Exception {
        return UserModules.newUser(server(), nickname, null, null, 1, 3, "2000/01/01");
    }

    /** starts the app as a fresh player with this nickname, on its planet; returns the player */
    protected static StubServer.User enter(String nickname) throws Exception {
        enterGameAsNewUser(nickname);
        // the app's local talk table is one shared database; a new player starts with none of it
        jp.elbeza.minime.database.DatabaseOpenHelper.removeDatabase(top());
        for (StubServer.User u : server().users.values()) {
            if (nickname.equals(u.nickname)) return u;
        }
        throw new AssertionError(nickname);
    }

    /** picks an entry of the planet's main menu (group, entry), as a tap on it does */
    protected static String menu(int group, int entry) {
        ColonyMenuType3.OnMenuSelectedListener l = ReflectionHelpers.getField(handler(), "menuSelectedListener");
        l.onMenuSelected(group, entry, true);
        return command("wait 3");
    }

    protected static SocialModules social() throws Exception {
        return SocialModules.of(server());
    }

    protected static void friends(StubServer.User a, StubServer.User b) throws Exception {
        PeopleModules.of(server()).friendsOf(a.mid).put(b.mid, 0L);
        PeopleModules.of(server()).friendsOf(b.mid).put(a.mid, 0L);
    }

    /** runs the device commands, returns the last screen */
    protected static String run(String... lines) {
        String s = screen();
        for (String l : lines) s = command(l);
        return s;
    }
}
