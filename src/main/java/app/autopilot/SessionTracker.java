package app.autopilot;

import net.vallara.autopilot.session.d_2;

/**
 * Every control method does nothing until AutopilotSdk.start() attaches a session through
 * setSession().
 */
public abstract class SessionTracker {

    private d_2 session;

    /**
     * 设置会话过期时间
     */
    public void setTimeout(long timeout) {
        if (session != null) {
            session.b(timeout);
        }
    }

    /**
     * 会话继续
     */
    public void resume() {
        if (session != null) {
            session.c();
        }
    }

    /**
     * 暂停会话
     */
    public void pause() {
        if (session != null) {
            session.a();
        }
    }

    /**
     * Session 中断
     */
    public void stop() {
        if (session != null) {
            session.d();
        }
    }

    /**
     * This is package-private, so only this package can attach the session.
     */
    void setSession(d_2 session) {
        this.session = session;
    }

}
