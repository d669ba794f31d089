package app.install;

public class SessionIdListener implements f.l.b.c.a.g.c_2 {
    public final ModuleInstaller installer;

    public SessionIdListener(ModuleInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void a(Object object) {
        // From here on, StateListener accepts updates carrying this id.
        int sessionId = (Integer)object;
        installer.sessionId = sessionId;
    }
}
