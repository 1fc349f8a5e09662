package com.zennono.hula.core.cache;

/**
 * The app's cache repositories, made on first use; clear drops them (and what they hold in
 * memory) at logout.
 */
public class Cache {

    private static UserRepository sUserRepository;
    private static RoomRepository sRoomRepository;
    private static SubjectRepository sSubjectRepository;
    private static GroupRepository sGroupRepository;
    private static OfficialRepository sOfficialRepository;

    /**
     * Synchronized so two threads cannot each make their own repository on first use.
     */
    public static synchronized UserRepository getUserRepository() {
        if (sUserRepository == null) {
            sUserRepository = new UserRepository("user_");
        }
        return sUserRepository;
    }

    public static synchronized RoomRepository getRoomRepository() {
        if (sRoomRepository == null) {
            sRoomRepository = new RoomRepository("room_");
        }
        return sRoomRepository;
    }

    public static synchronized SubjectRepository getSubjectRepository() {
        if (sSubjectRepository == null) {
            sSubjectRepository = new SubjectRepository("subject_");
        }
        return sSubjectRepository;
    }

    public static synchronized GroupRepository getGroupRepository() {
        if (sGroupRepository == null) {
            // Group and official data live in per-user database tables, so these two take no
            // prefix.
            sGroupRepository = new GroupRepository();
        }
        return sGroupRepository;
    }

    public static synchronized OfficialRepository getOfficialRepository() {
        if (sOfficialRepository == null) {
            sOfficialRepository = new OfficialRepository();
        }
        return sOfficialRepository;
    }

    /**
     * Only the references are dropped. A caller still holding an old repository keeps using it,
     * and nothing stored on disk or in tables is removed here.
     */
    public static synchronized void clear() {
        sUserRepository = null;
        sRoomRepository = null;
        sSubjectRepository = null;
        sGroupRepository = null;
        sOfficialRepository = null;
    }
}
