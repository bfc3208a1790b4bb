package com.bravivio.mp3alleditor;

interface HilioMusicService {
    void openFile(String path);
    void open(in long[] list, int position);
    void enqueueNext(in long[] list);
    void clearQueue();
    int removeTrack(long id);
    void refresh();
    void stop();
    void pause();
    void play();
    void prev(boolean forcePrevious);
    void next();
    boolean isPlaying();
    long duration();
    long position();
    long seek(long pos);
    long getAudioId();
    long getAlbumId();
    String getArtistName();
    String getTrackName();
    int getShuffleMode();
    void setShuffleMode(int shufflemode);
    int getRepeatMode();
    void setRepeatMode(int repeatmode);
    int getAudioSessionId();
}
