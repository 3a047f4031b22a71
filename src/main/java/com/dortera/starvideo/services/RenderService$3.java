package com.dortera.starvideo.services;

import com.cydalin.filmorago.panel.PanelHelper;

/**
 * Saves the project and then runs the blocking export off the caller's thread.
 */
class RenderService$3 extends Thread
{

    final RenderService service;
    final String path;

    @Override
    public void run()
    {
        // The project is saved before export so the encoder reads the current state.
        PanelHelper.updateProject(path, false);
        service.exportProject();
    }

    RenderService$3(RenderService svc, String s)
    {
        service = svc;
        path = s;
    }
}
