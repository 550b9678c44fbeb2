/*
 * Base for session trackers that forward timeout, resume, pause and stop to a Session. Each call
 * does nothing until AutopilotSdk's start hands the session over through setSession.
 */
package app.autopilot;

import net.vallara.autopilot.session.Session;

public abstract class SessionTracker {

    private Session session;

    /**
     * 设置会话过期时间
     */
    public void setTimeout(long timeout) {
        if (session != null) {
            session.setTimeout(timeout);
        }
    }

    /**
     * 会话继续
     */
    public void resume() {
        if (session != null) {
            session.resume();
        }
    }

    /**
     * 暂停会话
     */
    public void pause() {
        if (session != null) {
            session.pause();
        }
    }

    /**
     * Session 中断
     */
    public void stop() {
        if (session != null) {
            session.stop();
        }
    }

    /**
     * Package-private, so only code in app.autopilot can bind the session.
     */
    void setSession(Session session) {
        this.session = session;
    }

}
