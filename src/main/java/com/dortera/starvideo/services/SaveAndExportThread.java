/*
 * Runs the project save and then the export on a new thread, so a caller is not blocked by
 * exportProject.
 */
package com.dortera.starvideo.services;

import com.cydalin.filmorago.panel.PanelHelper;

/**
 * Saves the project and then runs the blocking export off the caller's thread.
 */
class SaveAndExportThread extends Thread
{

    final RenderService service;
    final String path;

    @Override
    public void run()
    {
        // The project is saved before export so the encoder reads the current state.
        PanelHelper.updateProject(path, false);
        // Runs only after updateProject returns, on this same thread.
        service.exportProject();
    }

    SaveAndExportThread(RenderService svc, String s)
    {
        service = svc;
        path = s;
    }
}
